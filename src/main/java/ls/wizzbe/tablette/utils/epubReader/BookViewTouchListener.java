package ls.wizzbe.tablette.utils.epubReader;

import android.view.MotionEvent;
import android.view.View;

/*
 * This class has been generated
 * It delegates onTouch to BookView.handleTouch
 */
final class BookViewTouchListener
        implements View.OnTouchListener {

    private final Object target;

    public BookViewTouchListener(Object target) {
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return ((BookView) target).handleTouch(view, event);
    }
}
