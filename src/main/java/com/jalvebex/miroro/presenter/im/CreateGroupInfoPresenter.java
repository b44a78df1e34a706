/*
 * Uploads a local image as a group avatar and then creates an IM group that carries the uploaded
 * address. uploadGroupAvatar must finish successfully before createGroup is called, because
 * createGroup passes along the URL stored in uploadedUrl; calling createGroup first sends the
 * empty default. Both paths report progress and outcome to the attached fragment, and they skip
 * all view calls once it is detached.
 */
package com.jalvebex.miroro.presenter.im;

import com.jalvebex.miroro.im.ChatManager;
import com.jalvebex.miroro.im.KasImCallback;
import com.jalvebex.miroro.im.bean.KasImGroup;
import com.jalvebex.miroro.myhttp.MyHttpHandler;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.toolkit.upload.FileUploadTask;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.view.fragment.im.group.CreateGroupFragment;

import java.io.File;

import org.json.JSONObject;

public class CreateGroupInfoPresenter extends BasePresenter<CreateGroupFragment>
{
	/**
	 * Holds the URL returned by the last successful upload; a failed upload leaves the previous
	 * value in place.
	 */
	private String uploadedUrl = "";

	public void uploadGroupAvatar(final String id, final String filePath)
	{
        if (isViewAttached())
        {
            view.showProgress(true);
        }
		KasLog.debug("CreateGroupInfoPresenter", "id =" + id + " file=" + filePath);
		File file = new File(filePath);
		// A missing file ends the call silently after hiding the progress shown above, with no
		// result callback to the view.
		if (!file.exists())
		{
            if (isViewAttached())
            {
                view.showProgress(false);
            }
			return;
		}
		final FileUploadTask task = new FileUploadTask();
		task.upload("11", id, file, new MyHttpHandler()
		{
			@Override
			public void onStart()
			{

			}

			@Override
			public void onSuccess(String url, JSONObject obj)
			{
				uploadedUrl = url;
                if (isViewAttached())
                {
                    view.showProgress(false);
                    view.onAvatarUploaded(true, filePath);
                }
			}

			@Override
			public void onFailure(int errCode, String desc)
			{
                if (isViewAttached())
                {
                    view.showProgress(false);
                    view.onAvatarUploaded(false, null);
                }
			}
		});
	}

	public void createGroup(String name, String desc)
	{
		// onSuccess here only switches the progress indicator on; the group itself arrives in
		// onResult, which switches it off and casts the result to KasImGroup.
		ChatManager.getInstance().createGroup(name, desc, uploadedUrl, new KasImCallback()
		{
			@Override
			public void onSuccess()
			{
                if (isViewAttached())
                {
                    view.showProgress(true);
                }
			}

			@Override
			public void onResult(Object result)
			{
                if (isViewAttached())
                {
                    view.showProgress(false);
                    KasImGroup group = (KasImGroup) result;
                    view.onGroupCreated(group);
                }
			}

			@Override
			public void onError(int errCode, String desc)
			{
                if (isViewAttached())
                {
                    view.showProgress(false);
                    // An unauthorized code sends the user to login instead of showing the error
                    // text.
                    if (ChatManager.isUnauthorizedCode(errCode))
                    {
                        KasUtil.startLogin(view.getActivity(), null);
                    }
                    else
                    {
                        view.showError(desc);
                    }
                }
			}
		});
	}

}
