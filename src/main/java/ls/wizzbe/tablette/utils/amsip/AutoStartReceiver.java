/*
 * Starts AmsipService by explicit class in response to a broadcast, gated by a boolean in the
 * default shared preferences.
 */
package ls.wizzbe.tablette.utils.amsip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** lance le service si le démarrage automatique est activé dans les préférences
 * 
 */
public class AutoStartReceiver extends BroadcastReceiver
{

	public AutoStartReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key_autostart counts as false; the received intent is never examined, so every
		// broadcast delivered here is treated alike.
		if (settings.getBoolean("key_autostart", false))
		{
			Intent amsip = new Intent();
			amsip.setClass(context, AmsipService.class);
			context.startService(amsip);

		}
	}

}
