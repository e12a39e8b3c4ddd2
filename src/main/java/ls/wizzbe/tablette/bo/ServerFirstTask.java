/*
 * Runnable whose run calls one no-argument static ServerVO method through a private helper.
 */
package ls.wizzbe.tablette.bo;

final class ServerFirstTask
    implements Runnable
{

    public ServerFirstTask()
    {
    }

    private final void runFirst()
    {
        ServerVO._lambda$_ls_wizzbe_tablette_bo_ServerVO_lambda$1();
    }

    public final void run()
    {
        runFirst();
    }
}
