package com.jalvebex.miroro.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.base.ErrorMessages;

import tv.miroro.zues.utils.T;

/**
 * A screen driven by a presenter: initPresenter gives it, it is attached before the layout is
 * built, started after, and detached and destroyed with the screen.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements IView {
    protected P mPresenter;

    @Nullable
    public abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    /** A failed request: on the first page the screen shows the matching state, else a toast. */
    public void showApiError(boolean isFirst, int code, String message) {
        if (isFirst) {
            showStatus(ErrorMessages.getLoadState(code));
        } else if (!TextUtils.isEmpty(message)) {
            T.show(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }
}
