package ls.wizzbe.tablette.utils.samba;

// Runnable that forwards to the second lambda body of SmbDowload.
final class SmbDowloadTask2
implements Runnable {
    private final Object _f_target;

    /**
     * The cast happens here, so a wrong or null target fails only when run, not when built.
     */
    private final void invokeTarget() {
        ((ls.wizzbe.tablette.utils.samba.SmbDowload)_f_target).lambda$2();
    }

    public SmbDowloadTask2(Object target) {
        this._f_target = target;
    }

    @Override
    public final void run() {
        invokeTarget();
    }
}
