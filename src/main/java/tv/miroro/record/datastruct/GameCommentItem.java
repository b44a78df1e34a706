package tv.miroro.record.datastruct;

import java.io.Serializable;

/**
 * One comment of a GameCommentBean list.
 */
public class GameCommentItem implements Serializable {
}
