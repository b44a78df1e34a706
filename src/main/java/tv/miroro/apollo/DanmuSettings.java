package tv.miroro.apollo;

/**
 * 用户的弹幕设置：字号和透明度
 */
public class DanmuSettings {
    public int textSize = 16;
    public float alpha = 1f;
}
