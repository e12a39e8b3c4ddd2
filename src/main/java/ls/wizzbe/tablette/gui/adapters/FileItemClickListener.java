/*
 * Keeps one file entry and, on click, passes it to the static FileContentAdapter.onShareClick with
 * the clicked view. The entry is cast to FileBrowserItemVO, and no position is involved.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;

final class FileItemClickListener implements View.OnClickListener {
    private final Object item;

    private final void handleClick(View view) {
        FileContentAdapter.onShareClick((FileBrowserItemVO) this.item, view);
    }

    public FileItemClickListener(Object item) {
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
