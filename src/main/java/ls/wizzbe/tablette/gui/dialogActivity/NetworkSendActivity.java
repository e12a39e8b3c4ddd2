/*
 * Offers two upload modes for a file item stored beforehand through setSelectedBrowserItemVO:
 * sync, with action code 0, and copy, with action code 1. A click records the action code on the
 * item, then builds an SmbUpload with this activity and the item and starts it with the same code.
 * The menu and progress views are found in onCreate and exposed through getters and setters, so
 * code holding this activity, such as that SmbUpload, can reach them.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbUpload;

public class NetworkSendActivity extends Activity
{

	private NetworkSendActivity			INSTANCE;

	/**
	 * Static, so it must be set before each launch; the click handlers use it without a null
	 * check.
	 */
	private static FileBrowserItemVO	selectedBrowserItemVO;

	private ImageButton						btSendNetwork;

	private ImageButton						btCopyNetwork;

	/**
	 * Holds the sync and copy choices; progressLayout holds the transfer progress views.
	 */
	private RelativeLayout								menuLayout;

	private LinearLayout								progressLayout;

	private ProgressBar									progressBarFileTranfert;

	private TextView										tvProgressPourCent;

	public static FileBrowserItemVO getSelectedBrowserItemVO()
	{
		return selectedBrowserItemVO;
	}

	@SuppressLint("NewApi")
	private void setButtonImageByScreenDensity()
	{
		RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_doc_sync, btSendNetwork, null);
		RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_doc_copy, btCopyNetwork, null);
	}

	public static void setSelectedBrowserItemVO(FileBrowserItemVO selectedBrowserItemVO)
	{
		NetworkSendActivity.selectedBrowserItemVO = selectedBrowserItemVO;
	}

	public RelativeLayout getMenuLayout()
	{
		return menuLayout;
	}

	public ProgressBar getProgressBarFileTranfert()
	{
		return progressBarFileTranfert;
	}

	public LinearLayout getProgressLayout()
	{
		return progressLayout;
	}

	public TextView getTvProgressPourCent()
	{
		return tvProgressPourCent;
	}

	void onSendNetworkClick(View v)
	{
		// The action code is stored on the item before the upload object is built, so it is
		// already set when the SmbUpload runs.
		selectedBrowserItemVO.setLastAction(0);
		SmbUpload smbTrsf = new SmbUpload(INSTANCE, selectedBrowserItemVO);
		// Code 0 is the sync choice shown with the ic_doc_sync icon; this activity stays open
		// after the upload starts.
		smbTrsf.execute(0);
	}

	void onCopyNetworkClick(View v)
	{
		selectedBrowserItemVO.setLastAction(1);
		SmbUpload smbTrsf = new SmbUpload(INSTANCE, selectedBrowserItemVO);
		// Code 1 is the copy choice shown with the ic_doc_copy icon.
		smbTrsf.execute(1);
	}

	void onCancelClick(View v)
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When the launch only brought an existing task forward and this instance is not the task
		// root, it closes at once, calling super.onCreate first as Android requires.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			if (!isTaskRoot())
			{
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}
		INSTANCE = this;
		setContentView(R.layout.adapter_network_send_dialog);
		setTitle(getString(R.string.adapter_network_send_dialog_title));

		btSendNetwork = (ImageButton) this.findViewById(R.id.adapter_network_bt_network_send);
		btSendNetwork.setOnClickListener((v) -> onSendNetworkClick(v));

		btCopyNetwork = (ImageButton) this.findViewById(R.id.adapter_network_bt_network_copy);
		btCopyNetwork.setOnClickListener((v) -> onCopyNetworkClick(v));

		Button btCancel = (Button) this.findViewById(R.id.adapter_network_cancel_bt);
		btCancel.setOnClickListener((v) -> onCancelClick(v));

		// These views are looked up right after setContentView, so the getters return them once
		// onCreate has run and null before that.
		menuLayout = (RelativeLayout) this.findViewById(R.id.adapter_network_send_dialog_menu_layout);
		progressLayout = (LinearLayout) this.findViewById(R.id.adapter_network_send_dialog_progressbar_layout);

		progressBarFileTranfert = (ProgressBar) this.findViewById(R.id.adapter_network_send_dialog_progressbar);
		tvProgressPourCent = (TextView) this.findViewById(R.id.adapter_network_send_dialog_progress_label);
		setButtonImageByScreenDensity();
		super.onCreate(savedInstanceState);
	}

	public void setMenuLayout(RelativeLayout menuLayout)
	{
		this.menuLayout = menuLayout;
	}

	public void setProgressBarFileTranfert(ProgressBar progressBarFileTranfert)
	{
		this.progressBarFileTranfert = progressBarFileTranfert;
	}

	public void setProgressLayout(LinearLayout progressLayout)
	{
		this.progressLayout = progressLayout;
	}

	public void setTvProgressPourCent(TextView tvProgressPourCent)
	{
		this.tvProgressPourCent = tvProgressPourCent;
	}
}
