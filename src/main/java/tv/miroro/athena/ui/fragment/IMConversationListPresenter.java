/*
 * Holds the conversation list of one group, obtained from ChatSessionManager, and runs the
 * unfollow and blacklist requests for the fragment through ImApi. Each callback checks that the
 * view is still attached before it toggles loading or reports a result, because a request can
 * finish after the fragment's view has been detached.
 */
package tv.miroro.athena.ui.fragment;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.core.utils.IMUtils;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.bus.RxBusHelper;

public class IMConversationListPresenter extends BasePresenter<IMConversationListFragment> {

    private String conversationGroup;
    /**
     * The same list object the fragment's adapter displays, fixed for the group at construction.
     */
    public final List<AbstractConversation> conversations;

    public IMConversationListPresenter(String group) {
        conversationGroup = group;
        conversations = ChatSessionManager.getInstance().getConversations(conversationGroup);
    }

    public void unsubscribeConversation(final AbstractConversation conversation) {
        // Extra request parameters, built from a flat key/value array.
        String params = IMUtils.buildParams(new Object[]{"_fromView", "35"});
        ImApi.unsubscribe(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (isViewAttached()) view.showLoading(true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // On success the conversation moves from its current group into "stranger": it is
                // detached, the stranger group is set up, and then it is attached to that group.
                conversation.detachAndClear();
                // add to stranger
                ChatSessionManager.getInstance().initGroup("stranger");
                conversation.attachTo("stranger");
                // update ui
                if (isViewAttached()) {
                    view.showLoading(false);
                    view.refreshList();
                }
                // Posted whether or not the view is attached, so other bus subscribers still learn
                // that the subscription ended.
                RxBusHelper.post(new IMSubscribeEvent(conversation.sessionId,false));
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                if (isViewAttached()) {
                    view.showLoading(false);
                    view.showError(false, code, message);
                }
            }
        }, conversation.sessionId, params);
    }

    public void addToBlacklist(final AbstractConversation conversation) {
        // On success this only reports to the view; the conversation list is not modified here.
        ImApi.setBlacklist(true, conversation.sessionId, new SimpleCallback() {
            @Override
            public void onStart() {
                if (isViewAttached()) view.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.showLoading(false);
                    view.showAddBlacklistSuccess(conversation.senderName);
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                if (isViewAttached()) {
                    view.showLoading(false);
                    view.showError(false, code, message);
                }
            }
        });
    }
}
