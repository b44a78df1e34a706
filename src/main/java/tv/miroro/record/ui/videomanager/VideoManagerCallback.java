package tv.miroro.record.ui.videomanager;

/**
 * Implemented by VideoManagerActivity: the overlay its list pages drive while they load.
 */
public interface VideoManagerCallback
{
	void showLoading();

	void hideLoading();

	void showEmpty();
}
