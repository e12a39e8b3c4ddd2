/*
 * Runnable that stores a target and one argument, then on run casts them to LoadRtfTask and String
 * and passes the string to showDocumentText; wrong types throw at run time.
 */
package ls.wizzbe.tablette.tasks;

final class LoadRtfTaskTextRunnable2 implements Runnable {
    @Override
    public final void run() {
        this.invoke();
    }

    public LoadRtfTaskTextRunnable2(Object target, Object argument) {
        super();
        this.target = target;
        this.argument = argument;
    }

    private final void invoke() {
        ((LoadRtfTask)this.target).showDocumentText((String)this.argument);
    }

    private final Object target;
    private final Object argument;
}
