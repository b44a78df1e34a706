package tv.miroro.record.ui.base;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import tv.miroro.record.datastruct.VideoInfo;

/**
 * Base of the screens that start from a video the user picks: launchVideoChooser opens the system
 * picker, and the picked file comes back as a VideoInfo through setVideoInfo, or as an error code
 * through onVideoError (1 cancelled, 2 file not found, 5 format not supported).
 */
public abstract class BaseScanVideoActivity extends BaseAppCompatActivity
{
	private static final int REQUEST_CHOOSE_VIDEO = 0x7601;

	protected void launchVideoChooser()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
		startActivityForResult(intent, REQUEST_CHOOSE_VIDEO);
	}

	protected abstract void setVideoInfo(VideoInfo videoInfo);

	protected abstract void onVideoError(int code);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CHOOSE_VIDEO)
		{
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
		{
			onVideoError(1);
			return;
		}
		String path = resolvePath(data.getData());
		if (TextUtils.isEmpty(path) || !new File(path).isFile())
		{
			onVideoError(2);
			return;
		}
		if (!path.toLowerCase().endsWith(".mp4"))
		{
			onVideoError(5);
			return;
		}
		File file = new File(path);
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.filePath = path;
		videoInfo.name = file.getName();
		videoInfo.fileSize = file.length();
		videoInfo.duration = readDuration(path);
		setVideoInfo(videoInfo);
	}

	private String resolvePath(Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Duration in milliseconds, 0 when the file gives none.
	 */
	private long readDuration(String path)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
		}
		catch (RuntimeException e)
		{
			return 0;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (Exception ignored)
			{
			}
		}
	}
}
