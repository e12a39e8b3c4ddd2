package ls.wizzbe.tablette.utils.epubReader;

import android.view.View;

/*
 * This class has been generated
 * It delegates onClick to AudioView.handleClick2
 */
final class AudioViewClick2Listener
        implements View.OnClickListener {

    private final Object target;

    public AudioViewClick2Listener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((AudioView) target).handleClick2(view);
    }
}
