/*
 * A dialog button that only closes its dialog, whichever button was pressed.
 */
package app.browser;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
