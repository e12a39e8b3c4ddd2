/*
 * Builds the teacher's screen once in onCreate: the layout, a grid filled by
 * DashboardTeacherAdapter, and a listener on the logout button that is given this activity. The
 * only action here is onLogoutClick, which just finishes the activity; nothing in this class
 * clears the session.
 */
package ls.wizzbe.tablette.gui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.gui.adapters.DashboardTeacherAdapter;

/**
 * Tableau de bord de l'enseignant : les pages du serveur sous forme de tuiles
 * (DashboardTeacherAdapter). Quitter ramène au login, qui déconnecte l'utilisateur.
 */
public class DashboardTeacherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard_teacher);

        GridView dashGrid = (GridView) findViewById(R.id.dashboard_teacher_grid);
        dashGrid.setAdapter(new DashboardTeacherAdapter(this));

        findViewById(R.id.dashboard_teacher_logout_button).setOnClickListener(new DashboardTeacherClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only in onCreate, so that AppData points at this screen again
        // when it comes back to the front after another activity.
        AppData.setCurrentContext(this);
        AppData.setSelectedView(getWindow().getDecorView().getRootView());
    }

    void onLogoutClick(View view) {
        finish();
    }
}
