/*
 * Base presenter holding the view it drives, set at construction.
 */
package com.jalvebex.miroro.presenter;

public abstract class Presenter<V> {
    protected V view;

    public Presenter(V view) {
        this.view = view;
    }
}
