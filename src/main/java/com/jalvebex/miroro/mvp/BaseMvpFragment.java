package com.jalvebex.miroro.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.jalvebex.miroro.view.base.BaseFragment;
import com.jalvebex.miroro.view.base.ErrorMessages;

import tv.miroro.zues.utils.T;

/**
 * A fragment driven by a presenter: createPresenter gives it, it is attached on create, started
 * once the view exists, and detached and destroyed with the fragment.
 */
public abstract class BaseMvpFragment extends BaseFragment implements IView {
    protected BasePresenter presenter;

    public abstract BasePresenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.start();
        }
    }

    /** A failed request: on the first page the fragment shows the matching state, else a toast. */
    protected void handleError(boolean isFirst, int code, String message) {
        if (isFirst) {
            showState(ErrorMessages.getLoadState(code));
        } else if (!TextUtils.isEmpty(message) && context != null) {
            T.show(context, message);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
