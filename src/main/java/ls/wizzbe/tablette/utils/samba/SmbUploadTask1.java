package ls.wizzbe.tablette.utils.samba;

// Runnable that forwards to the first lambda body of SmbUpload.
final class SmbUploadTask1
implements Runnable {
    private final Object _f_target;

    /**
     * The cast happens here, so a wrong or null target fails only when run, not when built.
     */
    private final void invokeTarget() {
        ((ls.wizzbe.tablette.utils.samba.SmbUpload)_f_target).lambda$1();
    }

    public SmbUploadTask1(Object target) {
        this._f_target = target;
    }

    @Override
    public final void run() {
        invokeTarget();
    }
}
