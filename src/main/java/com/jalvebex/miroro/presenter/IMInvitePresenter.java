/*
 * Loads the contacts that can be invited into a chat room and sends an invitation to the ones the
 * user has ticked. loadContacts fills the inherited items list. The fragment reads that list and
 * changes each entry's selected flag. inviteSelected later walks the same list, so it only sees
 * contacts from the last successful load. Every callback first checks that the view is still
 * attached, and an invalid-token error code sends the user to login instead of showing an error.
 */
package com.jalvebex.miroro.presenter;

import com.jalvebex.miroro.base.bus.BusProvider;
import com.jalvebex.miroro.base.bus.events.MessageEvent;
import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImContact;
import com.jalvebex.miroro.presenter.base.IMListPresenter;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.base.PageStatus;
import com.jalvebex.miroro.view.fragment.IMInviteFragment;

import java.util.ArrayList;
import java.util.List;

public class IMInvitePresenter extends IMListPresenter<IMInviteFragment, KasImContact>
{
    /**
     * Room the contacts are fetched for and invited into; set once by the constructor.
     */
    private String roomId;



    public IMInvitePresenter(IMInviteFragment view, String roomId)
    {
        super(view);
        this.roomId = roomId;
    }
    public void loadContacts()
    {
        ChatManager.getInstance().getInviteContacts(roomId, new KasImCallback()
        {
            @Override
            public void onStart()
            {
                if(isViewAttached())
                {
                    getView().showStatus(1);
                }
            }

            @Override
            public void onSuccess(Object obj)
            {
                if(isViewAttached())
                {
                    getView().showStatus(2);
                    // Unchecked cast: the callback hands back a plain Object, which is taken here
                    // to be a list of contacts. The old list is cleared before the new one is
                    // added, so a reload replaces entries rather than appending them.
                    List<KasImContact> contacts = (List<KasImContact>) obj;
                    items.clear();
                    items.addAll(contacts);
                    // Status 6 is shown for an empty result and status 9 otherwise, after status 2
                    // has already been shown for the finished request.
                    if(KasUtil.isEmpty(items))
                    {
                        getView().showStatus(6);
                    }
                    else
                    {
                        getView().showStatus(9);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s)
            {
                if(isViewAttached())
                {
                    getView().showStatus(2);
                    if(ChatManager.isTokenInvalid(i))
                    {
                        KasUtil.startLogin(getView().getContext(), null);
                    }
                    else
                    {
                        getView().showStatus(PageStatus.fromErrorCode(i));
                    }
                }
            }
        });
    }
    public void inviteSelected()
    {
        List<Long> selected = new ArrayList<>();
        for(int i = 0; i < items.size(); i++)
        {
            KasImContact user = items.get(i);
            if(user.selected)
            {
                // The uid string becomes a Long for the invite request; for example, a contact
                // with uid "1024" adds 1024L.
                selected.add(KasUtil.parseLong(user.uid));
            }
        }
        // With nothing ticked, no request is made and the view only gets a hint, if it is still
        // attached.
        if(selected.size() == 0)
        {
            if(isViewAttached())
            {
                getView().showInviteHint();
            }
            return;
        }
        ChatManager.getInstance().inviteMembers(selected, roomId, new KasImCallback()
        {
            @Override
            public void onStart()
            {
                if(isViewAttached())
                {
                    getView().showLoading(true);
                }
            }

            @Override
            public void onSuccess(Object obj)
            {
                if(isViewAttached())
                {
                    getView().showLoading(false);
                    getView().onInviteResult(true, null);
                    // Event 19 is posted only when the view is still attached, so an invite that
                    // succeeds after the page is gone posts nothing.
                    BusProvider.post(new MessageEvent(19, null));
                }
            }

            @Override
            public void onFailure(int i, String s)
            {
                if(isViewAttached())
                {
                    getView().showLoading(false);
                    if(ChatManager.isTokenInvalid(i))
                    {
                        KasUtil.startLogin(getView().getContext(), null);
                    }
                    else
                    {
                        // Any other error passes the server message through to the view.
                        getView().onInviteResult(false, s);
                    }
                }
            }
        });
    }
}
