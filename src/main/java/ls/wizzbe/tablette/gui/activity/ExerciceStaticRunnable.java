/*
 * Stateless Runnable that invokes the static ExerciceActivity.resetVideoSize on each run.
 */
package ls.wizzbe.tablette.gui.activity;

final class ExerciceStaticRunnable implements Runnable {

    private final void callTarget() {

        // Static call, so no activity instance is held.
        ExerciceActivity.resetVideoSize();

    }

    public ExerciceStaticRunnable() {
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
