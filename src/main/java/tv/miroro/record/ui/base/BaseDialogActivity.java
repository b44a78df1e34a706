package tv.miroro.record.ui.base;

import tv.miroro.record.ui.MiroRoLoadingDialog;

/**
 * Base of the record screens that block on long work: shows one MiroRoLoadingDialog with a tip
 * until dismissProgressDialog.
 */
public class BaseDialogActivity extends BaseAppCompatActivity
{
	private MiroRoLoadingDialog progressDialog;

	/**
	 * Shows the dialog with this tip, or only changes the tip when it is already showing.
	 */
	public void showProgressDialog(String tip)
	{
		if (progressDialog != null)
		{
			progressDialog.updateTip(tip);
			return;
		}
		progressDialog = MiroRoLoadingDialog.newInstance();
		progressDialog.setTip(tip);
		progressDialog.show(getSupportFragmentManager(), "progress");
	}

	public void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		dismissProgressDialog();
		super.onDestroy();
	}
}
