package ls.wizzbe.tablette.gui.fragment;

/**
 * Calls the static ExerciceProductionFragment.resumeTextEdit with the stored text edit; no fragment
 * instance is kept.
 */
final class ResumeTextEditRunnable
        implements Runnable {

    private final Object textEdit;


    public ResumeTextEditRunnable(Object textEdit) {
        this.textEdit = textEdit;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ExerciceProductionFragment.resumeTextEdit((ExerciceProductionTextEdit) textEdit);
    }

}
