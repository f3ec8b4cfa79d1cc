/*
 * Turns a click on one of MessageDialog's own button views into a DialogInterface answer. Index 0
 * maps to BUTTON_POSITIVE and the positive listener; any other index maps to BUTTON_NEGATIVE and
 * the negative listener.
 */
package app.browser;

import android.content.DialogInterface;
import android.view.View;

/** A MessageDialog button: 0 the positive one, 1 the negative one. Each answers, then closes. */
public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int which;

    public DialogButtonListener(MessageDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener = which == 0 ? dialog.positiveListener : dialog.negativeListener;
        // A button with no listener set still closes the dialog.
        if (listener != null) {
            listener.onClick(dialog, which == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        // Dismissed after the listener has run, so the listener still sees an open dialog.
        dialog.dismiss();
    }
}
