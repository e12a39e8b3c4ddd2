package ls.wizzbe.tablette.gui.fragment;

import ls.wizzbe.tablette.bo.ExerciceVO;

/**
 * Passes the stored exercise to the static ExerciceProductionPaintFragment.sendProductionVO; no fragment
 * reference is held here.
 */
final class ResumePaintRunnable
        implements Runnable {

    private final Object exercice;


    public ResumePaintRunnable(Object exercice) {
        this.exercice = exercice;
    }


    @Override public final void run() {
        dispatch();
    }

    private final void dispatch() {
        ExerciceProductionPaintFragment.sendProductionVO((ExerciceVO) exercice);
    }

}
