/*
 * Ends a system WebView JavaScript dialog: kinds 1 and 3 confirm, and any other kind cancels. The
 * kind is chosen when the listener is built, and which is not consulted.
 */
package app.browser2;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** The system engine's alert (0 cancel, 1 OK) and confirm (2 cancel, 3 OK) buttons. */
public final class SystemJsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public SystemJsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
            case 3:
                result.confirm();
                break;
            default:
                // Unknown kinds fall through to cancel, so the page's call still returns.
                result.cancel();
                break;
        }
    }
}
