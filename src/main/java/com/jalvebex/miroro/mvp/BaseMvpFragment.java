package com.jalvebex.miroro.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalvebex.miroro.view.base.BaseFragment;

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

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
