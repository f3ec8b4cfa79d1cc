/*
 * Ends a page's JavaScript dialog according to the kind fixed at construction: kinds 1 and 3
 * confirm, and every other kind cancels. The which argument is ignored.
 */
package app.browser2;

import android.content.DialogInterface;
import com.tencent.smtt.export.external.interfaces.JsResult;

/** The X5 engine's alert (0 cancel, 1 OK) and confirm (2 cancel, 3 OK) buttons. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
            case 3:
                // In the page, confirm() then returns true; the cancel path makes it return false.
                result.confirm();
                break;
            default:
                result.cancel();
                break;
        }
    }
}
