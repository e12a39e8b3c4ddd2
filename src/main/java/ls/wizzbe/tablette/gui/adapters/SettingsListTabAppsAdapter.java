/*
 * Shows a list of installed applications, each row with the label and icon loaded from the
 * PackageManager and the package name. Row views are reused through a ViewHolder stored as the
 * view's tag. The caller supplies the ApplicationInfo list, and getItem and getItemId follow its
 * positions directly.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ls.wizzbe.tablette.R;

/**
 * List the Selected Desktop apps as a list of Content
 * 
 */
public class SettingsListTabAppsAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater inflater;
	private final List<ApplicationInfo> listTabApps;

	/**
	 * Instantiates the context and installed apps
	 * 
	 * @param context
	 * @param listTabApps
	 */
	public SettingsListTabAppsAdapter(Context context, List<ApplicationInfo> listTabApps) {

		inflater = LayoutInflater.from(context);
		mContext = context;
		this.listTabApps = listTabApps;
	}

	@Override
	public int getCount() {
		return listTabApps.size();
	}

	@Override
	public ApplicationInfo getItem(int position) {
		return listTabApps.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means a new row is inflated and its holder attached; otherwise the
		// recycled row's holder is reused and all three fields are overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_settings_list_apps, null);
			viewHolder = ViewHolder.create(convertView);
			convertView.setTag(viewHolder);
		} 
		else
			viewHolder = (ViewHolder) convertView.getTag();

		// Label and icon are loaded from the PackageManager on every bind rather than cached, so a
		// recycled row always shows its current application.
		PackageManager manager = mContext.getPackageManager();
		ApplicationInfo appInfo = getItem(position);

		// Set Content
		viewHolder.tvAppName.setText(appInfo.loadLabel(manager));
		viewHolder.tvAppPackage.setText(appInfo.packageName);
		viewHolder.imgAppIcon.setImageDrawable(appInfo.loadIcon(manager));
		
		return convertView;
	}

	
	// View holder for table.
	static class ViewHolder {

		public final ImageView imgAppIcon;
		public final TextView tvAppName;
		public final TextView tvAppPackage;

		/**
		 * Retourne l'objet
		 * 
		 * @param imgAppIcon
		 * @param tvAppName
		 * @param tvAppPackage
		 */
		public ViewHolder(ImageView imgAppIcon, TextView tvAppName, TextView tvAppPackage) {
			this.imgAppIcon = imgAppIcon;
			this.tvAppName = tvAppName;
			this.tvAppPackage = tvAppPackage;
		}

		/**
		 * réccupere les elements depuis le fichier xml
		 * 
		 * @param convertView
		 */
		public static ViewHolder create(View convertView) {

			// Each id must exist in adapter_settings_list_apps; a missing one leaves the field
			// null, and getView fails when it sets content.
			ImageView imgAppIcon = (ImageView) convertView.findViewById(R.id.adapter_settings_list_app_icon);
			TextView tvAppName = (TextView) convertView.findViewById(R.id.adapter_settings_list_app_name);
			TextView tvAppPackage = (TextView) convertView.findViewById(R.id.adapter_settings_list_app_package);
			
			return new ViewHolder(imgAppIcon, tvAppName, tvAppPackage);
		}
	}

}
