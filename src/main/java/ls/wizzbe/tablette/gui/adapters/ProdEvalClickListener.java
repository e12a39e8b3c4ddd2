package ls.wizzbe.tablette.gui.adapters;

import android.view.View;

import ls.wizzbe.tablette.bo.ProdEvalVO;

/**
 * Forwards clicks to ListMyWorksAdapter with the stored work, which is cast to ProdEvalVO at click
 * time.
 */
final class ProdEvalClickListener implements View.OnClickListener {
    private final Object work;

    private final void handleClick(View view) {
        ListMyWorksAdapter._lambda$_ls_wizzbe_tablette_gui_adapters_ListMyWorksAdapter_lambda$1((ProdEvalVO) this.work, view);
    }

    public ProdEvalClickListener(Object work) {
        this.work = work;
    }

    @Override
    public final void onClick(View view) {
        handleClick(view);
    }
}
