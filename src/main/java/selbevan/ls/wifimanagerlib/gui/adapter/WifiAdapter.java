/*
 * Adapts a list of Wi-Fi scan results to rows showing the SSID, a lock icon for secured networks,
 * a signal-strength icon, and a marker for the network the device is connected to. The activity
 * builds a new adapter per scan and reads the tapped network back through getScanResult.
 */
package selbevan.ls.wifimanagerlib.gui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import selbevan.ls.wifimanagerlib.R;
import selbevan.ls.wifimanagerlib.utils.WifiManagerUtils;

public class WifiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScanResult> list;
	private Context mContext;
	
	public WifiAdapter(Context context, List<ScanResult> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ScanResult; callers needing the network use getScanResult.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ScanResult getScanResult(int position){
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row's views
		// start from the layout defaults.
		View view = inflater.inflate(R.layout.item_wifi_list, null);

		ScanResult scanResult = list.get(position);

		TextView tvSSID = ((TextView)view.findViewById(R.id.wifimanager_adapter_ssid));
		tvSSID.setText(scanResult.SSID);

		TextView tvConnectionStatus = ((TextView)view.findViewById(R.id.wifimanager_adapter_connection_status));

		ImageView lockNotifier = (ImageView) view.findViewById(R.id.wifimanager_adapter_security_notifier);

		String encryptType = WifiManagerUtils.getEncryptSecurityLabel(mContext, scanResult);
		// Only a label equal to the ESS string, ignoring case, counts as open and hides the lock
		// icon.
		if(!encryptType.equalsIgnoreCase(mContext.getString(R.string.wifimanager_security_type_ess))){   // Lock icon for lock Wifi
			lockNotifier.setVisibility(View.VISIBLE);
		}
		else{
			lockNotifier.setVisibility(View.GONE);  // Not lock icon for unlock Wifi
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.wifimanager_adapter_signal_strenght);

		// ScanResult.level is a negative dBm value, so -45 becomes 45 and gets signal_4, -55 gets
		// signal_3, -65 gets signal_2, -75 and -90 get signal_1, and -105 gets signal_0.
		int level  = Math.abs(scanResult.level);

		// Pick a signal icon from the absolute RSSI: the smaller the value, the stronger the signal
		if(level <= 100){
			if(level <= 80){
				if(level <= 70){
					if(level <= 60){
						if(level <= 50){
							imageView.setImageResource(R.drawable.stat_sys_wifi_signal_4);
						}
						else{
							imageView.setImageResource(R.drawable.stat_sys_wifi_signal_3);
						}
					}
					else{
						imageView.setImageResource(R.drawable.stat_sys_wifi_signal_2);
					}
				}
				else{
					imageView.setImageResource(R.drawable.stat_sys_wifi_signal_1);
				}
			}
			else{
				imageView.setImageResource(R.drawable.stat_sys_wifi_signal_1);
			}
		}
		else{
			imageView.setImageResource(R.drawable.stat_sys_wifi_signal_0);
		}

		String currentConnectedSSID = WifiManagerUtils.getSSIDofWifi(mContext);

		// With no connected SSID, or an empty one, neither branch runs and the row keeps the
		// layout's default text color and status visibility.
		if(currentConnectedSSID != null && !currentConnectedSSID.equalsIgnoreCase("")) {
			// The SSID match ignores case.
			if (!scanResult.SSID.equalsIgnoreCase(currentConnectedSSID)) {  // Not the connected SSID
				tvSSID.setTextColor(Color.BLACK);
				tvConnectionStatus.setVisibility(View.GONE);
			} else { // SSID connected
				tvSSID.setTextColor(mContext.getResources().getColor(R.color.wifimanager_wifi_blue));
				tvConnectionStatus.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

}
