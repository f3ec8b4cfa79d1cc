/*
 * Builds an AlertDialog from the values gathered in a DialogParams. Callers fill params and the
 * listeners, then call create.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        params.negativeListener = listener;
    }

    public Dialog create() {
        // The negative button always uses the platform's cancel text; the title, message and
        // positive button come from params.
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(android.R.string.cancel, params.negativeListener)
                .create();
    }
}
