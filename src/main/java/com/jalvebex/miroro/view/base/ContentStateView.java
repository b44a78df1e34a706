package com.jalvebex.miroro.view.base;

/** A screen that shows its content or a page state (see PageStatus). */
public interface ContentStateView {
    void showContent(int state);

    void hideContent();
}
