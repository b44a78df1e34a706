/*
 * Bus message telling subscribed emoji pagers to lock paging (false) or unlock it (true).
 */
package tv.miroro.zues.widget.emoji.event;

public class VisibilityEvent {
	public boolean enabled = true;

	public VisibilityEvent(boolean enabled) {
		this.enabled = enabled;
	}
}
