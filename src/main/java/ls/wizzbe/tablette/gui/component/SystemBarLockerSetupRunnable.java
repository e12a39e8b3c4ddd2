/*
 * Task that hands its captured int, Context and SystemBarLockerViewGroup owner to the static
 * addLockViewToWindow when run; both casts are checked only at that point.
 */
package ls.wizzbe.tablette.gui.component;

import android.content.Context;

final class SystemBarLockerSetupRunnable
        implements Runnable {
    private final int value;
    private final Object context;
    private final Object owner;

    private final void dispatch() {
        SystemBarLockerViewGroup.addLockViewToWindow(value, (Context) context, (SystemBarLockerViewGroup) owner);
    }

    public SystemBarLockerSetupRunnable(int i, Object o, Object o1) {
        value = i;
        context = o;
        owner = o1;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
