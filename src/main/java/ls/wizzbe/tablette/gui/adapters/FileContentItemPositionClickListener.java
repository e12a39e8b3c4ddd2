/*
 * Holds a position and a file entry. On click it calls the static
 * FileContentAdapter.onSynchroClick with the entry cast to FileBrowserItemVO, then the position,
 * then the view, so no adapter instance is needed.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class FileContentItemPositionClickListener implements View.OnClickListener {
    private final int position;
    private final Object item;

    private final void handleClick(View view) {
        FileContentAdapter.onSynchroClick((FileBrowserItemVO) this.item, this.position, view);
    }

    public FileContentItemPositionClickListener(int position, Object item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
