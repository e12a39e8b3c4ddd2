package ls.wizzbe.tablette.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.UserProfilEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.adapters.DashboardAdapter;
import ls.wizzbe.tablette.tasks.DownloadExerciceTask;
import ls.wizzbe.tablette.utils.MessageDispatcher;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Tableau de bord de l'élève : les univers de son espace sous forme de tuiles (DashboardAdapter).
 * Un enseignant est dirigé vers DashboardTeacherActivity. Quitter le tableau de bord ramène au
 * login, qui déconnecte l'utilisateur.
 */
public class DashboardActivity extends Activity {

    private static DashboardActivity INSTANCE = null;

    /**
     * Dernier univers ouvert, sur l'échelle selected_univers (0-7) d'ExercicesActivity.
     */
    private static int lastSelectedIndex = -1;

    private GridView dashGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // L'enseignant a son propre tableau de bord.
        if (UserProfilEnum.ProfilTeacher.getKey().equalsIgnoreCase(AppData.getConnectedUserVo().getProfil())) {
            startActivity(new Intent(this, DashboardTeacherActivity.class));
            finish();
            return;
        }

        INSTANCE = this;
        AppData.setDashboardActivity(this);

        setContentView(R.layout.activity_dashboard);

        dashGrid = (GridView) findViewById(R.id.dashboard_grid);
        dashGrid.setAdapter(new DashboardAdapter(this));

        // Des productions en attente ont été envoyées à la connexion.
        if (AppData.getPostSendProdState()) {
            MessageDispatcher.showPostSendProd(this);
        }

        // Téléchargement automatique des contenus de l'espace élève.
        if (RessourcesUtils.isOnline(this) && ServerVO.getInstance().isAutomatiqueDownload() && !AppData.isDownloadInProgress()) {
            AppData.setDownloadInProgress(true);
            new DownloadExerciceTask(this).execute((Void) null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppData.setCurrentContext(this);
        AppData.setSelectedView(getWindow().getDecorView().getRootView());
        // Les compteurs ont pu changer depuis un univers.
        if (dashGrid != null) {
            refreshDashGrid();
        }
    }

    @Override
    protected void onDestroy() {
        if (INSTANCE == this) {
            INSTANCE = null;
            AppData.setDashboardActivity(null);
        }
        super.onDestroy();
    }

    public static DashboardActivity getInstance() {
        return INSTANCE;
    }

    public static int getLastSelectedIndex() {
        return lastSelectedIndex;
    }

    public static void setLastSelectedIndex(int index) {
        lastSelectedIndex = index;
    }

    public GridView getDashGrid() {
        return dashGrid;
    }

    /**
     * Active ou désactive la tuile d'un univers (position dans DashboardAdapter) ; appelée depuis
     * des threads de fond, la grille est redessinée sur le thread UI.
     */
    public void changeBtUniversAcces(int indexUnivers, boolean acces) {
        switch (indexUnivers) {
            case 1:
                DashboardAdapter.setEnableNetwork(acces);
                break;
            case 3:
                DashboardAdapter.setEnableMyDocuments(acces);
                break;
            case 4:
                DashboardAdapter.setEnableApps(acces);
                break;
            case 5:
                DashboardAdapter.setEnableManuels(acces);
                break;
            case 8:
                DashboardAdapter.setEnableEvals(acces);
                break;
            default:
                break;
        }
        runOnUiThread(new DashboardFirstRunnable(this));
    }

    void refreshDashGrid() {
        ((DashboardAdapter) dashGrid.getAdapter()).notifyDataSetChanged();
    }
}
