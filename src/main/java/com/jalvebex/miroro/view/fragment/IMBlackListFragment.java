/*
 * Shows the user's IM blacklist in a ListView, with a count header and a remove button on each
 * row. loadData fetches the list through ChatManager and copies it into the adapter's list.
 * refreshList then shows the count or, when the list is empty, status 6. showPageStatus switches
 * between the list and an EmptyLoadingView, whose reload button calls loadData again. Removing a
 * contact calls ChatManager with the page covered, drops the contact locally on success and
 * redraws through refreshList.
 */
package com.jalvebex.miroro.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.utils.T;
import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.widget.EmptyLoadingView;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import com.jalvebex.miroro.widget.spanny.Spanny;

import java.util.ArrayList;
import java.util.List;

/**
 * IM黑名单列表
 */
public class IMBlackListFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private TextView contactCountView;
    /**
     * Backing list for the adapter, changed only by loadData, which replaces it, and by a
     * successful remove, which drops one entry.
     */
    private List<KasImContact> contacts = new ArrayList<>();
    private CommonAdapter<KasImContact> adapter;
    private ListView listView;
    private EmptyLoadingView loadingView;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_black_list, container, false);
        listView = (ListView) v.findViewById(R.id.lv_contact_list);
        loadingView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        // Inflated with the list as parent but not attached, so it can be added as a header below.
        View lvHeader = inflater.inflate(R.layout.im_header_contact_list, listView, false);
        contactCountView = (TextView) lvHeader.findViewById(R.id.tv_contact_count);
        adapter = new CommonAdapter<KasImContact>(activity, contacts, R.layout.im_item_blacklist_list) {
            @Override
            public void convert(ViewHolder holder, final KasImContact contact) {
                int defaultAvatar, defaultGenderIcon;
                // Only "female" selects the female defaults. gender must be non-null since equals
                // is called on it.
                if (contact.gender.equals("female")) {
                    defaultAvatar = R.drawable.default_user_icon_f;
                    defaultGenderIcon = R.drawable.user_female_small;
                } else {
                    defaultAvatar = R.drawable.default_user_icon;
                    defaultGenderIcon = R.drawable.user_man_small;
                }
                Spanny spanny = new Spanny();
                spanny.append(contact.nickname).append(" ").appendDrawable(activity, defaultGenderIcon, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);

                String sig = contact.signature;
                if (KasUtil.isEmpty(contact.signature)) {
                    sig = activity.getString(R.string.profile_id, contact.uid);
                }
                holder.setImage(R.id.iv_image, contact.avatar, defaultAvatar)
                        .setText(R.id.tv_name, spanny).setText(R.id.tv_signature, sig);
                // The listener is set on every bind, replacing the previous one on a reused row,
                // so the button always removes the contact now shown.
                holder.getView(R.id.tv_remove_blacklist).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFromBlacklist(contact);
                    }
                });
            }
        };
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(lvHeader);
        listView.setAdapter(adapter);
        // Lets the user retry the fetch from the error or empty view.
        loadingView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        v.findViewById(R.id.back_icon).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.tittle_name)).setText(R.string.im_settings_blacklist);
        // Returning true from onTouch consumes touches that reach the root view, so they do not
        // pass to views under this fragment.
        v.setOnTouchListener(this);
        return v;
    }


    @Override
    public void loadData() {
        if (!KasUtil.isNetworkAvailable()) {
            // 3: no network
            showPageStatus(3);
        } else {
            ChatManager.getInstance().getBlacklist(new KasImCallback() {
                @Override
                public void onStart() {
                    if (!isActivityDetached()) {
                        showPageStatus(1);
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    if (!isActivityDetached()) {
                        showPageStatus(2);
                        @SuppressWarnings("unchecked")
                        List<KasImContact> result = (List<KasImContact>) obj;
                        // The list is cleared even when result is null, so a null result ends in
                        // the empty state through refreshList.
                        contacts.clear();
                        if (result != null) {
                            contacts.addAll(result);
                        }
                        refreshList();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (!isActivityDetached()) {
                        // Unlike onSuccess, failure does not set status 2; the error status
                        // replaces the loading state directly.
                        if (ChatManager.needLogin(errorCode)) {
                            KasUtil.startLogin(activity, null);
                        } else {
                            showPageStatus(PageStatus.fromErrorCode(errorCode));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void showPageStatus(int state) {
        switch (state) {
            case 1:
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(1);
                break;
            case 2:
                loadingView.setState(2);
                listView.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listView.setVisibility(View.GONE);
                loadingView.setState(state);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                back();
                break;
        }
    }

    private void refreshList() {
        // An empty list shows status 6, which hides the list, so neither the header count nor the
        // adapter is updated in that case.
        if (KasUtil.isEmpty(contacts)) {
            // 6: empty blacklist
            showPageStatus(6);
        } else {
            // The header count is the number of blacklisted contacts after the latest load or
            // removal.
            contactCountView.setText(activity.getString(R.string.im_blacklist, contacts.size()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works on one contact: the uid goes to the server, and on success the same object is removed
     * from the local list.
     */
    private void removeFromBlacklist(final KasImContact contact) {
        ChatManager.getInstance().removeFromBlacklist(contact.uid, new KasImCallback() {
            @Override
            public void onStart() {
                if (!isActivityDetached()) {
                    // A page cover is shown while the request runs and removed in both the success
                    // and failure callbacks.
                    showPageCover(true);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                if (!isActivityDetached()) {
                    showPageCover(false);
                    T.show(activity, R.string.im_remove_from_blacklist_success);
                    contacts.remove(contact);
                    refreshList();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isActivityDetached()) {
                    showPageCover(false);
                    if (ChatManager.needLogin(errorCode)) {
                        KasUtil.startLogin(activity, null);
                    } else {
                        // An empty server message is replaced by the local failure string, so the
                        // user always gets a toast.
                        if (KasUtil.isEmpty(msg)) {
                            msg = activity.getString(R.string.im_remove_from_blacklist_failture);
                        }
                        T.show(activity, msg);
                    }
                }
            }
        });
    }

}
