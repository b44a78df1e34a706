package com.jalvebex.miroro.model.event.message;

/** Asks the login screens to close their waiting dialog. */
public class DismissDialogEvent {
}
