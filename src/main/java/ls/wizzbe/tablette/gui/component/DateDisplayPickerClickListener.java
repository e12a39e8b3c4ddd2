/*
 * Forwards each view click to onDateClick of the DateDisplayPicker given at construction; the
 * stored owner is cast only when a click arrives.
 */
package ls.wizzbe.tablette.gui.component;

import android.view.View;

final class DateDisplayPickerClickListener
        implements View.OnClickListener {
    private final Object owner;

    private final void dispatch(View view) {
        ((DateDisplayPicker) owner).onDateClick(view);
    }

    public DateDisplayPickerClickListener(Object o) {
        owner = o;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
