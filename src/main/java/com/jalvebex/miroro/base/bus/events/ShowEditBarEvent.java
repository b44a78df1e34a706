/*
 * All fields are public and start null; callers fill them in directly before the event is used.
 */
package com.jalvebex.miroro.base.bus.events;

import com.jalvebex.miroro.widget.editbar.EditBar;

public class ShowEditBarEvent {
    public String callback;
    public String replyName;
    public String extra;
    public String userName;
    public String replyId;

    public String hint;
    public EditBar.ResultListener listener;
    public Object data;

}
