/*
 * Copies each animated value into the setup's progress field and onto its bar, so the field
 * matches what the bar shows. Any kind other than 0 is treated as WebViewSetup2.
 */
package app.browser2;

import android.animation.ValueAnimator;

/** Moves the progress bar of WebViewSetup (kind 0) or WebViewSetup2 (kind 1) with the animation. */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object setup;

    public AnimationUpdateListener(int kind, Object setup) {
        this.kind = kind;
        this.setup = setup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator has to produce Integer values, as ValueAnimator.ofInt does; a Float would
        // throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            ((WebViewSetup) setup).progress = value;
            ((WebViewSetup) setup).progressBar.setProgress(value);
        } else {
            ((WebViewSetup2) setup).progress = value;
            ((WebViewSetup2) setup).progressBar.setProgress(value);
        }
    }
}
