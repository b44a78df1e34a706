package tv.miroro.athena.toolkit.bridge;

/**
 * Delegate for Game module.
 */
public interface GameBridge {

    /**
     * 判断是否在游戏中
     * Check if currentUser is in game
     *
     * @return true means is playing in a game.
     */
    boolean isInGame();

    /**
     * 获取当前游戏已进行的时长
     * Get current game duration.
     *
     * @return duration.
     */
    long getGameDuration();

    /**
     * 判断是否有游戏在显示
     * Check if a game panel is shown.
     *
     * @return true means a game is shown.
     */
    boolean isGameVisible();
}
