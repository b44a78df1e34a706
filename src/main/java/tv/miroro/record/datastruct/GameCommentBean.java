/*
 * Serializable holder for a list of GameCommentItem entries. The list starts empty rather than
 * null.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;
import java.util.ArrayList;

public class GameCommentBean implements Serializable {
   
    public  ArrayList<GameCommentItem> comments = new ArrayList<GameCommentItem>();
    
    public GameCommentBean(){
    }
}
