/*
 * Runnable that stores a target and one argument, then on run casts them to LoadRtfTask and String
 * and passes the string to showProductionHtml; wrong types throw at run time.
 */
package ls.wizzbe.tablette.tasks;

final class LoadRtfTaskTextRunnable1 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public LoadRtfTaskTextRunnable1(Object target, Object argument) {
        super();
        this.target = target;
        this.argument = argument;
    }

    private final void invoke() {
        ((LoadRtfTask)this.target).showProductionHtml((String)this.argument);
    }

    private final Object target;
    private final Object argument;
}
