package ls.wizzbe.tablette.utils.epubReader;

import android.view.View;

/*
 * This class has been generated
 * It delegates onLongClick to BookView.handleLongClick
 */
final class BookViewLongClickListener
        implements View.OnLongClickListener {

    public BookViewLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return BookView.handleLongClick(view);
    }
}
