package com.jalvebex.miroro.mvp;

/**
 * A screen a BasePresenter drives. Each contract's View adds the calls its presenter makes.
 */
public interface IView {
}
