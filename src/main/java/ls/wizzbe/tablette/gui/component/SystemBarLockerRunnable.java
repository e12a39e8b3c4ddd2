/*
 * Task that, when run, calls the static removeLockViewFromWindow with the SystemBarLockerViewGroup
 * owner and the int captured at construction.
 */
package ls.wizzbe.tablette.gui.component;

final class SystemBarLockerRunnable
        implements Runnable {
    private final int value;
    private final Object owner;

    private final void dispatch() {
        SystemBarLockerViewGroup.removeLockViewFromWindow((SystemBarLockerViewGroup) owner, value);
    }

    public SystemBarLockerRunnable(int i, Object o) {
        value = i;
        owner = o;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
