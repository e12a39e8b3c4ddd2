/*
 * Binds a row position, its adapter and its work entry. On click it casts the adapter to
 * ListMyWorksAdapter and the work to ProdEvalVO, then calls onShowProdClick with work, position
 * and view. Both casts happen at click time, so a wrong type fails only then.
 */
package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.ProdEvalVO;

final class ListMyWorksPositionClickListener implements View.OnClickListener {
    private final int position;
    private final Object adapter;
    private final Object work;

    private final void handleClick(View view) {
        ((ListMyWorksAdapter) this.adapter).onShowProdClick((ProdEvalVO) this.work, this.position, view);
    }

    public ListMyWorksPositionClickListener(int position, Object adapter, Object work) {
        this.position = position;
        this.adapter = adapter;
        this.work = work;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
