package com.jalvebex.miroro.view.fragment.messagecenter;

import com.google.gson.reflect.TypeToken;
import com.jalvebex.miroro.bean.MessageCenterBean;
import com.jalvebex.miroro.bean.Response;
import com.jalvebex.miroro.mvp.MvpHttpHandler;
import com.jalvebex.miroro.myhttp.MyHttpMgr;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.utils.JsonUtils;

public class MessageCenterPresenter extends MessageCenterContract.Presenter {
    public MessageCenterPresenter() {
        super(new MessageCenterModel());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loadData() {
        MyHttpMgr.getInstance().getMessageCenterList(new MvpHttpHandler(this) {
            @Override
            public void onStart() {
                getView().showState(1);
            }

            @Override
            public void onSuccess(String result, JSONObject resultObj) {
                Response<List<MessageCenterBean>> response= JsonUtils.fromJson(result, new TypeToken<Response<List<MessageCenterBean>>>(){}.getType());
                if (null != response&&response.code==0){
                    getView().showList(response.data);
                } else {
                    onFailure(-1, "");
                }
            }

            @Override
            public void onError(int iError, String json) {
                getView().showError(iError,json);
            }
        });
    }
}
