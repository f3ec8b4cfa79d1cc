/*
 * Runs when a progress animation ends and reaches the bar by casting setup according to kind. Any
 * kind other than 0 is cast to WebViewSetup2, so a kind that does not match the setup's class
 * throws ClassCastException.
 */
package app.browser2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar once its animation has reached 100, for kind 0 (WebViewSetup) or 1 (WebViewSetup2). */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object setup;

    public AnimationEndListener(int kind, Object setup) {
        this.kind = kind;
        this.setup = setup;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = kind == 0 ? ((WebViewSetup) setup).progressBar : ((WebViewSetup2) setup).progressBar;
        // An animation that ends short of 100, for example at 70 in the middle of a load, leaves
        // the bar showing for the next animation.
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
