package com.jalvebex.game;

import com.jalvebex.game.bean.PopWebviewInfo;

/** An open game screen, as GameServiceManager closes it or shows a popup page over it. */
public interface GameService {
    void forceClose();

    void showPopWebviewDialog(PopWebviewInfo popWebviewInfo);
}
