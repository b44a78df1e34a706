package com.jalvebex.miroro.view.fragment.messagecenter;

import com.jalvebex.miroro.bean.MessageCenterBean;
import com.jalvebex.miroro.mvp.BasePresenter;
import com.jalvebex.miroro.mvp.IModel;
import com.jalvebex.miroro.mvp.IView;

import java.util.List;

public class MessageCenterContract {
    public interface View extends IView {

        void showList(List<MessageCenterBean> list);

        void showState(int state);

        void showError(int errorCode, String errorMsg);
    }

    public interface Model extends IModel {

    }

    public abstract static class Presenter extends BasePresenter<Model, MessageCenterContract.View> {

        public Presenter(Model model) {
            super(model);
        }

        public abstract void loadData();
    }

}
