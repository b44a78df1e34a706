package tv.miroro.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedList;

import tv.miroro.record.api.UploadManager;
import tv.miroro.record.api.UploadTask;

/**
 * Lets the user pick an image from the gallery and uploads it under the upload path. The callback
 * gets 19 when the upload starts, 17 with the uploaded key when it is done, and any other code
 * with a message when picking or uploading fails.
 */
public class ImagePickerHelper
{
	public static final int CODE_UPLOADED = 17;
	public static final int CODE_UPLOADING = 19;
	public static final int CODE_FAILED = 18;

	private static final int REQUEST_PICK_IMAGE = 0x7603;

	public interface PickCallback<T>
	{
		void onResult(int code, T param);
	}

	private final Activity activity;
	private final PickCallback<String> callback;
	private String uploadPath = "";
	private int type;

	private ImagePickerHelper(Activity activity, PickCallback<String> callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	public static ImagePickerHelper create(Activity activity, PickCallback<String> callback)
	{
		return new ImagePickerHelper(activity, callback);
	}

	public static void pickImage(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * No cropping step is offered: the picked image is uploaded as it is.
	 */
	public ImagePickerHelper setCrop(boolean crop)
	{
		return this;
	}

	public ImagePickerHelper setUploadPath(String uploadPath)
	{
		this.uploadPath = uploadPath;
		return this;
	}

	/**
	 * The kind of picture (as the page gives it); it prefixes the file name of the key.
	 */
	public ImagePickerHelper setType(int type)
	{
		this.type = type;
		return this;
	}

	public ImagePickerHelper handleResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
		{
			return this;
		}
		String path = resolvePath(data.getData());
		if (TextUtils.isEmpty(path) || !new File(path).isFile())
		{
			callback.onResult(CODE_FAILED, activity.getString(tv.miroro.record.R.string.csrec_str_pic_not_found));
			return this;
		}
		final String key = uploadPath + type + "_" + System.currentTimeMillis() + ".jpg";
		UploadTask task = new UploadTask.UploadTaskBuilder()
				.addFile(key, path)
				.setListener(new UploadTask.UploadListener()
				{
					@Override
					public void onUploadTaskFinish(UploadTask task, LinkedList<String> successKeys, LinkedList<String> failKeys)
					{
						callback.onResult(CODE_UPLOADED, key);
					}

					@Override
					public void onUploadItemSuccess(UploadTask task, String key, ResponseInfo response, JSONObject data)
					{
					}

					@Override
					public void onUploadItemProgress(UploadTask task, String key, double percent)
					{
					}

					@Override
					public void onUploadTaskFailure(UploadTask task, String key, int code, String msg,
													LinkedList<String> successKeys, LinkedList<String> failKeys)
					{
						callback.onResult(CODE_FAILED, msg);
					}
				})
				.build();
		if (UploadManager.getInstance().addTask(task))
		{
			callback.onResult(CODE_UPLOADING, key);
		}
		else
		{
			callback.onResult(CODE_FAILED, activity.getString(tv.miroro.record.R.string.csrec_str_upload_queue_full));
		}
		return this;
	}

	private String resolvePath(Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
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
}
