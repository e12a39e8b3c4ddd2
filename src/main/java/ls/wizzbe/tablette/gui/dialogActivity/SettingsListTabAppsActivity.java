package ls.wizzbe.tablette.gui.dialogActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.gui.adapters.SettingsListTabAppsAdapter;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Lists the apps returned by UserVO.getListTabApps; a long press on a row starts the uninstall of
 * that app's package.
 */
public class SettingsListTabAppsActivity extends Activity {
    private List<ApplicationInfo> listTabApps;          // Liste ds applications à afficher
    private boolean isLoadingInProgress = false;        // Flag indiquant si le dernier chargement est terminé ou non
    private ListView listviewTabApp;                    // Listview des applications disponibles sur la tablette
    private SettingsListTabAppsAdapter settingsListTabAppsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Empêche le lancement de cette classe si elle est ramenée au premier plan sans être la racine de la tâche.
        Intent intent = getIntent();
        // A copy brought to the front that is not the task root closes at once; the return skips
        // setContentView, so no views or listeners are set up.
        if (((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) && !isTaskRoot()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        setContentView(R.layout.activity_settings_list_tab_apps);
        listviewTabApp = findViewById(R.id.activity_settings_list_app_listview);
        isLoadingInProgress = true;

        listviewTabApp.setOnItemLongClickListener((arg0, arg1, position, arg3) -> {
            // Position indexes listTabApps as reloaded by onResume, so it matches the rows of the
            // adapter set there.
            RessourcesUtils.uninstallApp(SettingsListTabAppsActivity.this, listTabApps.get(position).packageName);
            return true;
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume so that changes made while paused, such as an uninstall, show
        // up in the list.
        listTabApps = UserVO.getListTabApps(this);
        settingsListTabAppsAdapter = new SettingsListTabAppsAdapter(this, listTabApps);
        listviewTabApp.setAdapter(settingsListTabAppsAdapter);
        super.onResume();
    }
}
