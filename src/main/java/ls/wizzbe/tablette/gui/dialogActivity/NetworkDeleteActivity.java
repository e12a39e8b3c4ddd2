/*
 * Shows a small menu for deleting the file item that callers store beforehand through
 * setSelectedBrowserItemVO. The local option appears only when the item reports itself as
 * downloaded on this device, and the network option only when ServerVO.isOnWizzbeServeur() returns
 * true. Each choice hands the item to a MessageDispatcher confirmation dialog on the exercises
 * activity held by AppData, then closes this menu.
 */
package ls.wizzbe.tablette.gui.dialogActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class NetworkDeleteActivity extends Activity
{

	/**
	 * Set to this in onCreate and used by the click handlers and the image setup; it stays null
	 * when onCreate exits early.
	 */
	private NetworkDeleteActivity	INSTANCE;

	/**
	 * Static, so it must be set before the activity starts: onCreate calls isDownloaded on it
	 * straight away.
	 */
	private static FileBrowserItemVO	selectedBrowserItemVO;

	private ImageButton							btLocalDelete;

	private ImageButton							btNetworkDelete;

	public static FileBrowserItemVO getSelectedBrowserItemVO()
	{
		return selectedBrowserItemVO;
	}

	@SuppressLint("NewApi")
	private void setButtonImageByScreenDensity()
	{
		RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_file_local, btLocalDelete, null);
		RessourcesUtils.setButtonImageByScreenDensity(INSTANCE, R.drawable.ic_file_network, btNetworkDelete, null);
	}

	public static void setSelectedBrowserItemVO(FileBrowserItemVO selectedBrowserItemVO)
	{
		NetworkDeleteActivity.selectedBrowserItemVO = selectedBrowserItemVO;
	}

	void onLocalDeleteClick(View v)
	{
		// The dialog is opened on the exercises activity with its list view, so it stays up after
		// this menu finishes on the next line.
		MessageDispatcher.showWouldDeleteContentDialog(AppData.getExercicesActivity(), selectedBrowserItemVO, AppData.getExercicesActivity().getLvExercices(), null);

		INSTANCE.finish();
	}

	void onNetworkDeleteClick(View v)
	{

		MessageDispatcher.showWouldDeleteNetworkContentDialog(AppData.getExercicesActivity(), selectedBrowserItemVO);

		INSTANCE.finish();
	}

	void onCancelClick(View v)
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When the launch only brought an existing task forward and this instance is not the task
		// root, it closes at once; super.onCreate is still called first because Android requires
		// it even for an activity that finishes immediately.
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
		setContentView(R.layout.adapter_network_delete_dialog);

		View localDeleteLayout = (View) this.findViewById(R.id.adapter_network_layout_local_delete);
		btLocalDelete = (ImageButton) this.findViewById(R.id.adapter_network_bt_local_delete);
		btLocalDelete.setOnClickListener((v) -> onLocalDeleteClick(v));

		// Si le fichier est stocké en local, on affiche le menu
		if (selectedBrowserItemVO.isDownloaded(INSTANCE))
		{
			localDeleteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			localDeleteLayout.setVisibility(View.GONE);
		}

		View networkDeleteLayout = (View) this.findViewById(R.id.adapter_network_layout_network_delete);
		btNetworkDelete = (ImageButton) this.findViewById(R.id.adapter_network_bt_network_delete);
		btNetworkDelete.setOnClickListener((v) -> onNetworkDeleteClick(v));

		// The network option depends only on the server state, not on the item.
		if (ServerVO.getInstance().isOnWizzbeServeur())
		{
			networkDeleteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			networkDeleteLayout.setVisibility(View.GONE);
		}

		Button btCancel = (Button) this.findViewById(R.id.adapter_network_cancel_bt);
		btCancel.setOnClickListener((v) -> onCancelClick(v));
		setButtonImageByScreenDensity();
		super.onCreate(savedInstanceState);
	}
}
