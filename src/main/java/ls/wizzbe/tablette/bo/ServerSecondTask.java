/*
 * Runnable whose run calls a second no-argument static ServerVO method through a private helper.
 */
package ls.wizzbe.tablette.bo;

final class ServerSecondTask
    implements Runnable
{

    public ServerSecondTask()
    {
    }

    private final void runSecond()
    {
        ServerVO._lambda$_ls_wizzbe_tablette_bo_ServerVO_lambda$2();
    }

    public final void run()
    {
        runSecond();
    }
}
