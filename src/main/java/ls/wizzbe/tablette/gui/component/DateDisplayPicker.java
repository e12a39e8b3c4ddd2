package ls.wizzbe.tablette.gui.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ls.wizzbe.tablette.gui.fragment.ExerciceMyWorksFragment;

/**
 * Shows a day, today at first. A tap opens a date picker; the picked day is shown and the "my
 * works" list of the fragment is loaded again for it.
 */
public class DateDisplayPicker extends TextView implements DatePickerDialog.OnDateSetListener {

    private final Calendar selectedDate = Calendar.getInstance();
    private ExerciceMyWorksFragment exerciceMyWorksFragment;

    public DateDisplayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelectedDate();
        setOnClickListener(new DateDisplayPickerClickListener(this));
    }

    public void setExerciceMyWorksFragment(ExerciceMyWorksFragment exerciceMyWorksFragment) {
        this.exerciceMyWorksFragment = exerciceMyWorksFragment;
    }

    /**
     * @return the shown day, as yyyy-MM-dd
     */
    public String getCurrentSelectedDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedDate.getTime());
    }

    void onDateClick(View view) {
        new DatePickerDialog(getContext(), this, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        selectedDate.set(year, month, dayOfMonth);
        showSelectedDate();
        exerciceMyWorksFragment.updateListeProds();
    }

    private void showSelectedDate() {
        setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selectedDate.getTime()));
    }
}
