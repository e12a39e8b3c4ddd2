package ls.wizzbe.tablette.utils.epubReader;

import android.view.View;

/*
 * This class has been generated
 * It delegates onClick to AudioView.handleClick3
 */
final class AudioViewClick3Listener
        implements View.OnClickListener {

    private final Object target;

    public AudioViewClick3Listener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((AudioView) target).handleClick3(view);
    }
}
