package tv.miroro.record.ui.videomanager;

import android.content.Context;

import java.util.List;

import tv.miroro.record.common.presenter.ListPresenter;
import tv.miroro.record.datastruct.VideoInfo;
import tv.miroro.record.utils.VideoSaver;

/**
 * Feeds the store tab from the local video store that VideoUploadActivity saves into.
 */
public class VideoStorePresenter extends ListPresenter<VideoStoreFragment>
{
	public VideoStorePresenter(VideoStoreFragment view)
	{
		super(view);
	}

	public void loadVideos()
	{
		Context context = view == null ? null : view.getActivity();
		if (context != null)
		{
			List<VideoInfo> videos = VideoSaver.loadAll(context);
			view.setVideos(videos);
		}
	}

	/**
	 * Removes the entry from the store, then from the list shown.
	 */
	public void deleteVideo(VideoInfo videoInfo)
	{
		Context context = view == null ? null : view.getActivity();
		if (context != null && VideoSaver.delete(context, videoInfo))
		{
			view.removeVideo(videoInfo);
		}
	}
}
