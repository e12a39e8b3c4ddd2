/*
 * Runnable that keeps the constructor argument, cast to Context, and on run passes it to a static
 * TrackingVO method.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;

final class ContextRunnable
    implements Runnable
{

    public ContextRunnable(Object obj)
    {
        context = ((Context) (obj));
    }

    private final void runTracking()
    {
        TrackingVO._lambda$_ls_wizzbe_tablette_bo_TrackingVO_lambda$1((Context) context);
    }

    public final void run()
    {
        runTracking();
    }

    private final Object context;
}
