package com.jalvebex.miroro.mvp;

/**
 * The data side of a contract, handed to its BasePresenter.
 */
public interface IModel {
}
