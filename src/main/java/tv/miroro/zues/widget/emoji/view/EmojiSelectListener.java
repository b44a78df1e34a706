package tv.miroro.zues.widget.emoji.view;

import tv.miroro.zues.widget.emoji.Emoji;

public interface EmojiSelectListener {
    void onEmojiSelected(Emoji emoji);
}
