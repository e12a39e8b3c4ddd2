/*
 * Keeps one work entry and, on click, passes it to the static ListMyWorksAdapter.onShareClick with
 * the view. The entry is cast to ProdEvalVO, and unlike the row listener it needs no adapter or
 * position.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.ProdEvalVO;

final class ProdEvalClickListener implements View.OnClickListener {
    private final Object work;

    private final void handleClick(View view) {
        ListMyWorksAdapter.onShareClick((ProdEvalVO) this.work, view);
    }

    public ProdEvalClickListener(Object work) {
        this.work = work;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
