package ls.wizzbe.tablette.utils.samba;

// Runnable that passes the captured Activity to SmbFunction's first lambda body.
final class SmbFunctionTask1
implements Runnable {
    private final Object _f_activity;

    private final void invokeTarget() {
        // The cast happens on each run, so a non-Activity argument throws ClassCastException here,
        // not at construction.
        ls.wizzbe.tablette.utils.samba.SmbFunction.lambda$1(((android.app.Activity)_f_activity));
    }

    public SmbFunctionTask1(Object activity) {
        this._f_activity = activity;
    }

    @Override
    public final void run() {
        invokeTarget();
    }
}
