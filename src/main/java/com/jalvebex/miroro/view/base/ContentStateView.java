package com.jalvebex.miroro.view.base;

/** A screen that shows its content or a page state (see PageStatus). */
public interface ContentStateView {
    /** Hides the page state and shows the content. */
    void showContent();

    /** Shows the page state for an error code (see ErrorMessages.getLoadState). */
    void showError(int errorCode);
}
