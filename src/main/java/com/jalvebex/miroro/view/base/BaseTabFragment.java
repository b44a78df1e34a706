package com.jalvebex.miroro.view.base;

public abstract class BaseTabFragment<T> extends BaseFragment {
}
