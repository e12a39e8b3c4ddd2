package ls.wizzbe.tablette.gui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.EquipementVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.WebRequest;
import ls.wizzbe.tablette.utils.DataException;
import ls.wizzbe.tablette.utils.MessageDispatcher;

/**
 * Enregistrement (enrôlement) de la tablette auprès du boîtier, ouvert par LoginActivity quand le
 * boîtier ne connaît pas encore l'équipement et ne l'enregistre pas automatiquement.
 * Valider envoie la description de l'équipement au boîtier ; en cas de succès l'équipement
 * enregistré remplace celui de la tablette et l'écran de login reprend la main.
 */
public class EnrollmentActivity extends Activity {

    private Button btEnroll;
    private ProgressBar pbEnrollment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment);

        // LoginActivity ferme cet écran à sa reprise.
        AppData.setEnrollmentActivity(this);

        btEnroll = (Button) findViewById(R.id.enrollment_bt_enroll);
        pbEnrollment = (ProgressBar) findViewById(R.id.enrollment_progress);

        btEnroll.setOnClickListener(new EnrollmentClickListener(this));
        findViewById(R.id.enrollment_bt_cancel).setOnClickListener(new EnrollmentSecondClickListener(this));
    }

    /**
     * Clic sur Valider : l'enrôlement part en arrière-plan.
     */
    void onEnrollClick(View view) {
        btEnroll.setEnabled(false);
        pbEnrollment.setVisibility(View.VISIBLE);
        new Thread(new EnrollmentThirdRunnable(this)).start();
    }

    /**
     * Clic sur Annuler : retour au login.
     */
    void onCancelClick(View view) {
        finish();
    }

    /**
     * Envoi de l'enrôlement au boîtier (hors thread UI).
     */
    void sendEnrollment() {
        try {
            // La réponse porte l'équipement enregistré, qui remplace celui de la tablette.
            WebRequest.sendEnrollment(getApplicationContext(), EquipementVO.getJsonCurrentEqpt(getApplicationContext()));
            EquipementVO.getInstance().setNeedToBeEnroled(false);

            runOnUiThread(new EnrollmentFourthRunnable(this));
        } catch (DataException e) {
            // Refus du boîtier.
            e.printStackTrace();
            runOnUiThread(new EnrollmentFifthRunnable(this));
            runOnUiThread(new EnrollmentStaticRunnable());
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new EnrollmentFifthRunnable(this));
            runOnUiThread(new EnrollmentSeventhRunnable());
        }
    }

    /**
     * Enrôlement réussi : le message s'affiche sur le login.
     */
    void onEnrollmentSuccess() {
        MessageDispatcher.showSuccesEnrollment(AppData.getLoginActivity());
        finish();
    }

    /**
     * Enrôlement échoué : l'écran redevient utilisable.
     */
    void onEnrollmentFailed() {
        pbEnrollment.setVisibility(View.GONE);
        btEnroll.setEnabled(true);
    }

    static void showEnrollmentError() {
        MessageDispatcher.showErrorEnrollment(AppData.getEnrollmentActivity());
    }

    static void showEnrollmentGeneralError() {
        MessageDispatcher.showGeneralErrorEnrollment(AppData.getEnrollmentActivity());
    }
}
