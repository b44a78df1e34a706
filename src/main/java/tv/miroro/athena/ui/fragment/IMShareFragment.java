/*
 * Shows a list of people to share content with and sends the share when a row is tapped.
 * newInstance packs a list mode and an IMShareContent into the arguments, and onCreate reads them
 * back. initData fills the shared users list from local session data, or first fetches contacts
 * over the network when contact mode has none cached; showState switches between the list and the
 * empty/loading view. A row tap goes through shareTo, which sends either a picture URL or a
 * message body. On success the host activity is closed, and a chat may then be opened.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.miroro.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.IMShareContent;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.core.ChatManager;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.widget.res.Res;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import com.jalvebex.miroro.widget.spanny.Spanny;

public class IMShareFragment extends IMBaseFragment {

    /**
     * List mode: TYPE_CONVERSATION lists recent conversations and TYPE_CONTACT lists contacts; the
     * mode also decides whether the gender icon and the online label are drawn.
     */
    public static final int TYPE_CONVERSATION = 0;
    public static final int TYPE_CONTACT = 1;
    private ListView listView;
    /**
     * Backing list of the adapter and index source for row clicks; loadUsers clears and refills
     * this same instance, so it must not be reassigned.
     */
    private List<KasImUser> users = new ArrayList<>();
    private CommonAdapter<KasImUser> adapter;
    private EmptyLoadingView emptyView;
    private int type;
    private IMShareContent shareContent;

    /**
     * The argument keys "type" and "imShareContent" must match the ones onCreate reads.
     */
    public static IMShareFragment newInstance(int type, IMShareContent shareContent) {
        IMShareFragment fragment = new IMShareFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putSerializable("imShareContent", shareContent);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a fragment built any other way has none to read
        // here.
        Bundle b = getArguments();
        type = b.getInt("type");
        shareContent = (IMShareContent) b.get("imShareContent");
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.im_fragment_share, container, false);
        listView = (ListView) v.findViewById(R.id.lv_contact_list);
        emptyView = (EmptyLoadingView) v.findViewById(R.id.empty_view);
        // Binds each row; only KasImContact rows are filled, and loadUsers adds nothing else.
        adapter = new CommonAdapter<KasImUser>(context, users, R.layout.im_item_share_item) {
            @Override
            public void convert(ViewHolder holder, final KasImUser kasImUser) {
                if (kasImUser instanceof KasImContact) {
                    final KasImContact contact = (KasImContact) kasImUser;
                    int genderDrawable = Res.getGenderIcon(contact.mGender);
                    TextView nameTv = holder.getView(R.id.tv_name);
                    Spanny spanny = new Spanny();
                    spanny.append(contact.mName);
                    // The gender icon follows the name only in contact mode.
                    if (type != TYPE_CONVERSATION) {
                        spanny.append(" ").appendDrawable(IMShareFragment.this.context, genderDrawable, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
                    }
                    nameTv.setText(spanny);

                    FrescoThumbnailView avatarView = holder.getView(R.id.iv_image);
                    // Reset first because rows are recycled: status 1 keeps colour, status 2 greys
                    // the avatar, and any other value keeps the reset colour.
                    avatarView.setGrayscale(false);
                    TextView subNamleTv = holder.getView(R.id.tv_bottom);
                    Spanny spanny2 = new Spanny();
                    if (contact.mOnlineStatus == 1) {
                        avatarView.setGrayscale(false);
                        // In contact mode an online contact's second line reads as the online
                        // label, a space, then the autograph.
                        if (type == TYPE_CONTACT) {
                            spanny2.append(String.format(Locale.CHINA, "%s%s", IMShareFragment.this.context.getString(R.string.im_contact_list_online), " "));
                        }
                    } else if (contact.mOnlineStatus == 2) {
                        avatarView.setGrayscale(true);
                    }
                    // An empty autograph falls back to the default autograph string.
                    spanny2.append((Utils.isEmpty(contact.mAutograph)) ? IMShareFragment.this.context.getString(R.string.im_profile_default_autograph) : contact.mAutograph);
                    subNamleTv.setText(spanny2);
                    avatarView.loadImage(contact.mImage, Res.getDefaultAvatar(contact.mGender), Resize.avatar.size, Resize.avatar.size);
                    holder.getView(R.id.iv_group_icon).setVisibility(View.GONE);
                    holder.getView(R.id.iv_group_my_role).setVisibility(View.GONE);
                    // The detail icon opens the contact's profile, separate from the row click,
                    // which shares.
                    holder.getView(R.id.iv_detail).setOnClickListener(v1 -> {
                        JSONObject attr = IMUtils.toJsonObject("_fromView", "24");
                        IMActivities.openUserProfile(IMShareFragment.this.context, contact.mId, attr);
                    });
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> shareTo(users.get(position)));
        // Retry from the empty view; fetchContacts only requests anything in contact mode.
        emptyView.setReloadListener(v12 -> fetchContacts());
        return v;
    }

    @Override
    protected void initData() {
        if (!isFinishing()) {
            // Conversation mode always builds from local data; contact mode fetches only when the
            // cached contact list is empty.
            boolean needFetchContact = type == TYPE_CONTACT;
            if (needFetchContact) {
                List<KasImContact> contacts = ChatSessionCore.getInstance().getContacts();
                needFetchContact = Utils.isEmpty(contacts);
            }
            if (needFetchContact) {
                fetchContacts();
            } else {
                loadUsers();
            }
        }
    }

    @Override
    public void showState(int state) {
        // State 2 shows the list and refreshes the adapter; states 1 and 3 to 6 hide the list and
        // hand the state to the empty view (1 at fetch start, 3 with no network, 6 for an empty
        // list); other values change nothing.
        switch (state) {
            case 1:
                listView.setVisibility(View.GONE);
                emptyView.showView(1);
                break;
            case 2:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                listView.setVisibility(View.GONE);
                emptyView.showView(state);
                break;
        }
    }


    private void loadUsers() {
        users.clear();
        if (type == TYPE_CONTACT) {
            List<KasImContact> contacts = ChatSessionCore.getInstance().getContacts();
            if (contacts != null) {
                users.addAll(contacts);
            }
        } else if (type == TYPE_CONVERSATION) {
            List<ConversationLeaf> conversationLeaves = ChatSessionManager.getInstance().getVisibleLeaves();
            // Each visible conversation becomes a KasImContact keyed by its session id, with its
            // online status looked up in ChatSessionCore and its summary shown as the second line.
            for (ConversationLeaf leaf : conversationLeaves) {
                KasImContact contact = new KasImContact(leaf.sessionId);
                contact.mOnlineStatus = ChatSessionCore.getInstance().getOnlineStatus(leaf.sessionId);
                contact.mName = leaf.senderName;
                contact.mImage = leaf.displayName;
                contact.mAutograph = leaf.getSummary(false);
                users.add(contact);
            }
        }
        // No rows gives state 6; otherwise state 2 shows the list.
        if (users.isEmpty()) {
            showState(6);
        } else {
            showState(2);
            adapter.notifyDataSetChanged();
        }
    }


    private void fetchContacts() {
        // Without a network the request is not made and state 3 is shown.
        if (!AppUtils.isNetworkAvailable()) {
            showState(3);
        } else {
            if (type == TYPE_CONTACT) {
                ImApi.fetchContactList(new Callback<List<KasImContact>>() {
                    @Override
                    public void onStart() {
                        if (!isFinishing()) {
                            showState(1);
                        }
                    }

                    @Override
                    public void onSuccess(List<KasImContact> list) {
                        if (!isFinishing()) {
                            showState(2);
                            loadUsers();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message, Throwable throwable) {
                        if (!isFinishing()) {
                            onLoadFailed(true, code, message);
                        }
                    }
                });
            }
        }
    }

    private void shareTo(KasImUser user) {
        // A picture wins when isSharePic is set and picUrl is non-empty; otherwise the body is
        // sent if present; a null shareContent does nothing. The cast holds because loadUsers only
        // adds KasImContact objects.
        if (shareContent != null) {
            KasImContact contact = (KasImContact) user;
            if (shareContent.isSharePic && !Utils.isEmpty(shareContent.picUrl)) {
                sendText(contact, shareContent.picUrl, shareContent.autoStartIm);
            } else {
                if (shareContent.body != null) {
                    sendBody(contact, shareContent.body, shareContent.autoStartIm);
                }
            }
        }
    }


    private void sendText(final KasImContact contact, final String content, final boolean needStartIm) {
        // Sends the picture URL through ChatManager.sendImage; a progress indicator covers the
        // request.
        ChatManager.getInstance().notifyStatus(3);
        ChatManager.getInstance().sendImage(contact.mId, content, new SimpleCallback() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    showProgress(true);
                }
            }

            @Override
            public void onSuccess() {
                if (!isFinishing()) {
                    showProgress(false);
                    T.show(context, R.string.im_share_success);
                    ((Activity) context).finish();
                    // The host activity is already finishing; the chat with this contact is opened
                    // from it only when autoStartIm was set.
                    if (needStartIm) {
                        IMActivities.openChat(context, contact.mId, contact.mName, contact.mImage);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                if (!isFinishing()) {
                    showProgress(false);
                    // An empty failure message is replaced by the default share-failed string.
                    if (Utils.isEmpty(message)) {
                        message = context.getString(R.string.im_share_failture);
                    }
                    T.show(context, message);
                }
            }
        });
    }

    private void sendBody(final KasImContact contact, ShareMessageBody body, final boolean needStartIm) {
        ChatManager.getInstance().notifyStatus(3);
        // Shares the item of shareContent.body, the same object shareTo passed in as body, through
        // ImApi.shareItem, with the same progress, close and optional chat steps as sendText.
        ImApi.shareItem(contact.mId, shareContent.body.mItem, new SimpleCallback() {
            @Override
            public void onStart() {
                if (!isFinishing()) {
                    showProgress(true);
                }
            }

            @Override
            public void onSuccess() {
                if (!isFinishing()) {
                    showProgress(false);
                    T.show(context, R.string.im_share_success);
                    ((Activity) context).finish();
                    if (needStartIm) {
                        IMActivities.openChat(context, contact.mId, contact.mName, contact.mImage);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                if (!isFinishing()) {
                    showProgress(false);
                    if (Utils.isEmpty(message)) {
                        message = context.getString(R.string.im_share_failture);
                    }
                    T.show(context, message);
                }
            }
        });
    }

}
