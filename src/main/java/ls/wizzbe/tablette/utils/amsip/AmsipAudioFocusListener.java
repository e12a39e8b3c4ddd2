/*
 * Forwards each audio focus change, with its focusChange code unchanged, to handleAudioFocusChange
 * on the AmsipService target; the cast happens on each callback, so a wrong target fails only
 * then.
 */
package ls.wizzbe.tablette.utils.amsip;

import android.media.AudioManager;

final class AmsipAudioFocusListener implements AudioManager.OnAudioFocusChangeListener
{
	private final Object target;

	private final void invokeTarget(int focusChange) {
		((AmsipService) target).handleAudioFocusChange(focusChange);
	}

	public AmsipAudioFocusListener(Object target) {
		this.target = target;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		invokeTarget(focusChange);
	}
}
