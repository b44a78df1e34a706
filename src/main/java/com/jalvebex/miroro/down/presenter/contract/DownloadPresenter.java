package com.jalvebex.miroro.down.presenter.contract;

public interface DownloadPresenter {
}
