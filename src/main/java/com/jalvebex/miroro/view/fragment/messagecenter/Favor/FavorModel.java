/*
 * Empty model that meets the contract; the presenter calls the HTTP manager itself.
 */
package com.jalvebex.miroro.view.fragment.messagecenter.Favor;

public class FavorModel implements FavorContract.Model {
    public FavorModel() {
    }

}
