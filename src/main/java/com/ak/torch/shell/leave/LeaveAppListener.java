/*
 * Declares a callback with one method, onLeaveApp, which takes no arguments.
 */
package com.ak.torch.shell.leave;

public interface LeaveAppListener {
    void onLeaveApp();
}
