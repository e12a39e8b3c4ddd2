/*
 * Hosts a Wi-Fi settings screen: a switch turns the radio on or off, a swipe-to-refresh list shows
 * scan results, and tapping a row starts a WifiConnectionTask for that network. checkWifi keeps
 * the switch in step with the system state by detaching the switch listener while it sets the
 * checked value. loadWifiList scans and then picks one of four view states through
 * changeUiListVisibility, which also schedules the spinner and refresh indicator to hide a second
 * later. The running activity is published in the static INSTANCE from onCreate until onDestroy,
 * and the list is reloaded on every resume.
 */
package selbevan.ls.wifimanagerlib;

import android.app.Activity;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import selbevan.ls.wifimanagerlib.gui.adapter.WifiAdapter;
import selbevan.ls.wifimanagerlib.gui.message.MessageManager;
import selbevan.ls.wifimanagerlib.tasks.WifiConnectionTask;
import selbevan.ls.wifimanagerlib.utils.WifiAdmin;
import selbevan.ls.wifimanagerlib.utils.WifiManagerUtils;

public class WifiManagerActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive; the
     * spinner helpers check it before touching views.
     */
    private static WifiManagerActivity INSTANCE = null;
    /**
     * The initial true never takes effect, because onCreate replaces it with the intent extra,
     * which defaults to false when absent.
     */
    private boolean isOpenWifiLock = true;
    private boolean onPause;
    private WifiAdmin wifiAdmin = null;
    private Switch switchWifi = null;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;
    private TextView tvEmptyListWifiDisabled = null;
    private TextView tvEmptyListNoWifiAvailabled = null;
    private ListView wifiListView = null;
    private SwipeRefreshLayout swipeLayout = null;

    public static WifiManagerActivity getINSTANCE(){
        return INSTANCE;
    }

    public boolean isOpenWifiLock(){
        return this.isOpenWifiLock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_manager);

        INSTANCE = this;

        isOpenWifiLock = getIntent().getBooleanExtra("isOpenWifiLock", false);

        wifiAdmin = new WifiAdmin(this);

        switchWifi = (Switch) findViewById(R.id.wifimanager_switch_wifi);
        // Runs before onCheckedChangeListener is created, so the switch takes the current radio
        // state without triggering a toggle.
        checkWifi();

        onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off shows the disabled text at once, since no scan follows; turning on
                // only shows the spinner and does not reload the list here.
                if (!isChecked) {
                    WifiManagerUtils.ToggleWiFi(isChecked, getApplicationContext());
                    Toast.makeText(getApplicationContext(), getString(R.string.wifimanager_wifi_disable), Toast.LENGTH_LONG).show();
                    changeUiListVisibility(1);
                }
                else {
                    showLoadWifiSpinner();
                    WifiManagerUtils.ToggleWiFi(isChecked, getApplicationContext());
                    Toast.makeText(getApplicationContext(), getString(R.string.wifimanager_wifi_enable), Toast.LENGTH_LONG).show();
                }
            }
        };
        switchWifi.setOnCheckedChangeListener(onCheckedChangeListener);

        tvEmptyListWifiDisabled = (TextView) findViewById(R.id.wifimanager_tv_emptyList_wifi_disabled);
        tvEmptyListNoWifiAvailabled = (TextView) findViewById(R.id.wifimanager_tv_emptyList_no_wifi_available);

        wifiListView = (ListView) findViewById(R.id.wifimanager_wifi_list);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns just the position, so the ScanResult is fetched through the
                // adapter's own getScanResult.
                ScanResult neededConnection = ((WifiAdapter) wifiListView.getAdapter()).getScanResult(position);

                // The thread-pool executor lets taps on several rows start connection tasks that
                // run at the same time.
                new WifiConnectionTask(WifiManagerActivity.this, neededConnection, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_wifi_manager_swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setBackgroundColor(Color.WHITE);

        // checkWifi already matched the switch to the radio, so an off switch skips scanning.
        if (!switchWifi.isChecked()) {
            changeUiListVisibility(1);
        }
        else {
            loadWifiList();
        }

        MessageManager.setOnItemLongClickListnerForWifiList(INSTANCE, wifiListView, wifiAdmin);
    }

    @Override
    public void onRefresh() {
        this.loadWifiList();
    }

    public void checkWifi(){
        // Without detaching, setChecked below would call ToggleWiFi and show a toast whenever the
        // radio state differs from the switch.
        switchWifi.setOnCheckedChangeListener(null);

        WifiManager wifiMgr = (WifiManager) this.getSystemService(this.WIFI_SERVICE);

        if(!wifiMgr.isWifiEnabled()){
            switchWifi.setChecked(false);
        }
        else{
            switchWifi.setChecked(true);
        }

        switchWifi.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    // flag: 0 = list shown, 1 = wifi disabled, 2 = location service needed, 3 = loading
    private void changeUiListVisibility(int flag){
        // Flag 3 hides the list and both texts, leaving only the spinner; flag 2 keeps the list
        // area visible so a swipe can retry once location is on.
        swipeLayout.setVisibility(
                flag==0||flag==2?
                        View.VISIBLE:View.GONE);

        tvEmptyListWifiDisabled.setVisibility(
                flag==1?
                        View.VISIBLE:View.GONE);

        tvEmptyListNoWifiAvailabled.setVisibility(
                flag==2?
                        View.VISIBLE:View.GONE
        );

        // The old adapter is dropped so stale results aren't shown while the location prompt is
        // up.
        if(flag == 2){
            wifiListView.setAdapter(null);

            MessageManager.showNeedLocationFunctionAlertDialog(WifiManagerActivity.this);
        }

        // Runs for every flag, including 3, so the spinner and refresh indicator are always
        // scheduled to hide one second after a state change.
        this.dismissLoadWifiSpinner();
        this.dismissRefreshStateOnListView();
    }

    public void loadWifiList() {

        // On Marshmallow and later, scanning is gated on location being on; otherwise the method
        // stops at state 2 without scanning.
        if(WifiManagerUtils.isMarshmallowOrLater()
                && !WifiManagerUtils.isGpsOn(this)){
            changeUiListVisibility(2);

            return;
        }

        try{
            changeUiListVisibility(3);

            WifiManager wifiMgr = (WifiManager) this.getSystemService(this.WIFI_SERVICE);

            List<ScanResult> list = null;

            if(wifiMgr.isWifiEnabled()){
                // Scans once and reads the current results, which may be empty if none have arrived
                // yet. A refresh scans again.
                wifiAdmin.openWifi();
                wifiAdmin.startScan();
                list = wifiAdmin.getWifiList();
            }

            // list stays null when the radio is off, and then the previous adapter is left in
            // place.
            if (list!=null) {
                wifiListView.setAdapter(new WifiAdapter(this, list));
            }

            // Results, or none yet with location on, give 0, so a refresh stays reachable.
            // Otherwise it gives 1 if the switch is off or location is on, else 2.
            changeUiListVisibility(list!=null && (list.size()>0 || WifiManagerUtils.isGpsOn(this)) ?
                    0 :
                    !switchWifi.isChecked()||WifiManagerUtils.isGpsOn(this)?
                            1
                            :2);
        }
        catch(Exception e){
            // A failure is only printed and leaves whichever view state was last set.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause(){
        // Open alert dialogs are closed through MessageManager before the pause is recorded.
        MessageManager.closeAllAlertDialog(INSTANCE);

        this.onPause = true;
        super.onPause();
    }

    @Override
    protected void onResume(){
        this.onPause = false;
        // Reloading on each resume re-reads the Wi-Fi and location state, picking up changes made
        // while the screen was away.
        loadWifiList();

        super.onResume();
    }

    public void showLoadWifiSpinner(){
        try{
            // Posting to the UI thread lets this be called from a background thread; it does
            // nothing once onDestroy has cleared INSTANCE.
            if(INSTANCE != null)
                INSTANCE.runOnUiThread(new Runnable() {
                    public void run() {
                        WifiManagerActivity.this.findViewById(R.id.activity_wifi_manager_spin_loader)
                                .setVisibility(View.VISIBLE);
                    }
                });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void dismissLoadWifiSpinner(){
        try{
            // new Handler() binds to the calling thread's looper, so this needs a looper thread
            // such as the UI thread; INSTANCE is checked again when the delay fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(INSTANCE != null)
                        INSTANCE.runOnUiThread(new Runnable() {
                            public void run() {
                                WifiManagerActivity.this.findViewById(R.id.activity_wifi_manager_spin_loader)
                                        .setVisibility(View.GONE);
                            }
                        });
                }
            }, 1000);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void dismissRefreshStateOnListView(){
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the pull-to-refresh animation one second after the state change, on
                    // the handler's thread.
                    swipeLayout.setRefreshing(false);
                }
            }, 1000);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True from onPause until the next onResume.
     */
    public boolean isOnPause(){
        return this.onPause;
    }

    @Override
    protected void onDestroy(){
        // Lets delayed spinner runnables that fire after destruction skip their work.
        INSTANCE = null;
        super.onDestroy();
    }

}
