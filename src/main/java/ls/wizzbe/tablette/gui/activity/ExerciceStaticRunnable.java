package ls.wizzbe.tablette.gui.activity;

/**
 * Stateless, so any instance behaves the same, calling the static ExerciceActivity handler three.
 */
final class ExerciceStaticRunnable implements Runnable {

    private final void callTarget() {

        ExerciceActivity._lambda$_ls_wizzbe_tablette_gui_activity_ExerciceActivity_lambda$3();

    }

    public ExerciceStaticRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
