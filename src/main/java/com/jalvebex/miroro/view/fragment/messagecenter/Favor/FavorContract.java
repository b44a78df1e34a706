/*
 * Declares the three roles of this screen: the callbacks the activity implements, an empty model
 * type, and an abstract presenter whose loadFavorList the activity calls for refreshes and further
 * pages.
 */
package com.jalvebex.miroro.view.fragment.messagecenter.Favor;

import com.jalvebex.miroro.bean.MessageReplyResponse;
import com.jalvebex.miroro.mvp.BasePresenter;
import com.jalvebex.miroro.mvp.IModel;
import com.jalvebex.miroro.mvp.IView;

import java.util.List;

public class FavorContract {

    public interface View extends IView {
        void showStatus(int status);
        void showApiError(boolean isFirst, int code, String message);
        void showData(List<MessageReplyResponse.MessageReplyBean> data);
    }

    public interface Model extends IModel {
    }

    public static abstract class Presenter extends BasePresenter<Model, View> {
        public Presenter(Model model) {
            super(model);
        }

        /**
         * refresh true restarts from the first page; false continues from the last breakpoint.
         */
        abstract void loadFavorList(boolean refresh);
    }
}
