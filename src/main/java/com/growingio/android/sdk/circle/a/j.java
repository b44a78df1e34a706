/*
 * Worker task for i: builds the palette, the base dot, then cached levels 0 through 100.
 */
package com.growingio.android.sdk.circle.a;

class j implements Runnable {
    final i a;

    j(i view) {
        this.a = view;
    }

    @Override
    public void run() {
        a.f();
        a.g();
        for (int i = 0; i <= 100; i++) {
            a.b(i);
        }
    }
}
