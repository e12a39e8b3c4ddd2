/*
 * On click it calls the static FileContentAdapter.onSendClick with the stored position first, then
 * the entry cast from Object to FileBrowserItemVO, then the view. This argument order differs from
 * onSynchroClick.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class FileContentPositionClickListener implements View.OnClickListener {
    private final int position;
    private final Object item;

    private final void handleClick(View view) {
        FileContentAdapter.onSendClick(this.position, (FileBrowserItemVO) this.item, view);
    }

    public FileContentPositionClickListener(int position, Object item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
