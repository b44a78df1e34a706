/*
 * Lists the contacts who can be invited into one group and sends invitations for the ones the user
 * ticks. loadContacts fills the public contacts list, which the fragment can read and mark;
 * inviteSelected later walks that same list and uses each contact's selected flag. A successful
 * invite posts bus event 19 so listeners elsewhere learn of it.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.view.fragment.im.IMInviteFragment;

import java.util.ArrayList;
import java.util.List;

public class IMInvitePresenter extends BasePresenter<IMInviteFragment> {
    private String groupId;
    /**
     * Public and only changed in place, so any holder of this reference sees the latest contents
     * and selection flags.
     */
    public List<KasImContact> contacts = new ArrayList<>();

    public IMInvitePresenter(String groupId) {
        this.groupId = groupId;
    }

    public void loadContacts() {
        ChatManager.getInstance().fetchInviteCandidates(groupId, new KasImCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached())
                {
                    view.showStatus(1);
                }
            }

            @Override
            public void onResult(Object result) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    List<KasImContact> newContacts = (List<KasImContact>) result;
                    // Cleared and refilled rather than reassigned, keeping the list object stable
                    // for whoever holds it; status 6 follows for an empty result and 9 otherwise.
                    contacts.clear();
                    contacts.addAll(newContacts);
                    if (KasUtil.isEmpty(contacts)) {
                        view.showStatus(6);
                    } else {
                        view.showStatus(9);
                    }
                }
            }

            @Override
            public void onError(int errCode, String desc) {
                if (isViewAttached()) {
                    view.showStatus(2);
                    if (ChatManager.isUnauthorizedCode(errCode))
                    {
                        KasUtil.startLogin(view.getActivity(), null);
                    }
                    else {
                        view.showStatus(PageStatus.fromErrorCode(errCode));
                    }
                }
            }
        });
    }

    public void inviteSelected() {
        List<Long> uids = new ArrayList<>();
        // Collects ids of selected contacts in list order; for example three contacts with only
        // the second and third selected give two ids.
        for (int i = 0; i < contacts.size(); i++) {
            KasImContact contact = contacts.get(i);
            if (contact.selected) {
                // userId is a string on the contact while inviteMembers takes a list of Long, so
                // each id is converted with KasUtil.parseLong.
                uids.add(KasUtil.parseLong(contact.userId));
            }
        }
        // With nothing selected, the view is told and no network call is made.
        if (uids.size() == 0) {
            if (isViewAttached()) {
                view.onNothingSelected();
            }
        }
        else
        {
            ChatManager.getInstance().inviteMembers(uids, groupId, new KasImCallback() {
                @Override
                public void onSuccess() {
                    if (isViewAttached())
                    {
                        view.showProgress(true);
                    }
                }

                @Override
                public void onResult(Object result) {
                    if (isViewAttached())
                    {
                        view.showProgress(false);
                        view.onInviteResult(true, null);

                        BusProvider.post(new MessageEvent(19, null));
                    }
                }

                @Override
                public void onError(int errCode, String desc) {
                    if (isViewAttached())
                    {
                        view.showProgress(false);
                        // The progress indicator is hidden before either branch, so it closes
                        // whether the error leads to login or to a failure message.
                        if (ChatManager.isUnauthorizedCode(errCode))
                        {
                            KasUtil.startLogin(view.getActivity(), null);
                        }
                        else{
                            view.onInviteResult(false, desc);
                        }
                    }
                }
            });
        }
    }
}
