/*
 * Loads private-message settings from ImApi into a cached map, hands it to the attached fragment,
 * and saves single toggle changes back. A save sends the key with "1" for on or "0" for off.
 * Success writes the value into the cache; failure shows an error and resets the toggle from the
 * cached value. Every callback checks isViewAttached first, so nothing reaches a detached
 * fragment.
 */
package tv.miroro.athena.ui.fragment;

import java.util.LinkedHashMap;

import tv.miroro.athena.R;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.core.utils.ImApi;
import tv.miroro.zues.utils.Utils;

/**
 * IM 设置中间层
 */

public class IMSettingsPresenter extends BasePresenter<IMSettingsFragment> {
    /**
     * Last settings map from the server, assigned only by a successful loadSettings; saveSetting
     * reads and updates it.
     */
    private LinkedHashMap<Integer, String> settings;

    /**
     * 获取私信设置
     */
    public void loadSettings() {
        ImApi.getChatSettings(new Callback<LinkedHashMap<Integer, String>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(LinkedHashMap<Integer, String> t) {
                // The map is stored only while a view is attached, so a load that finishes after
                // detach leaves settings unchanged.
                if (isViewAttached()) {
                    settings = t;
                    view.applySettings(settings);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Throwable throwable) {
            }
        });
    }

    /**
     * 保存配置
     *
     * @param settingKey 配置项
     * @param onOff      是否开启
     */
    public void saveSetting(final int settingKey, boolean onOff) {
        final ChatConfig config = new ChatConfig();
        config.setKey(settingKey);
        // Encoding matches setToggleState: true becomes "1" and false becomes "0".
        config.setValue(onOff ? "1" : "0");
        ImApi.saveChatSetting(config, new SimpleCallback() {
            @Override
            public void onStart() {
                if (isViewAttached()) {
                    view.showProgress(true);
                }
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.showProgress(false);
                    // The cache changes only after the server accepts the value, so it keeps the
                    // last confirmed value for the failure path to restore.
                    settings.put(config.getKey(), config.getValue());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg, Throwable throwable) {
                if (isViewAttached()) {
                    view.showProgress(false);
                    String message = msg;
                    // Falls back to a generic failure string when the server message is empty.
                    if (Utils.isEmpty(message)) {
                        message = Utils.getContext().getString(R.string.im_edit_failed);
                    }
                    view.showResult(false, errorCode, message);
                    // Reverts the toggle to the cached value, e.g. if turning key 2 on fails with
                    // a cached "0", setToggleState(2, "0") switches it back off.
                    view.setToggleState(settingKey, settings.get(settingKey));
                }
            }
        });
    }
}
