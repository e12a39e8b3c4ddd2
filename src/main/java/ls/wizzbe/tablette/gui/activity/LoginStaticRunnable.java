/*
 * Runnable holding no activity that calls the static LoginActivity.updateIdEquipmentLabel with a
 * boolean and an int captured at construction.
 */
package ls.wizzbe.tablette.gui.activity;

final class LoginStaticRunnable implements Runnable {

    private final boolean flag;
    /**
     * Both values are fixed when built, so each run repeats the same call, e.g. built with (true,
     * 3) it passes (true, 3) every time.
     */
    private final int value;

    private final void callTarget() {

        LoginActivity.updateIdEquipmentLabel(this.flag, this.value);

    }

    public LoginStaticRunnable(boolean flag, int value) {
        this.flag = flag;
        this.value = value;
    }

    @Override
    public final void run() {

        this.callTarget();

    }

}
