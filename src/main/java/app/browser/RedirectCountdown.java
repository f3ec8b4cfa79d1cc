/*
 * Runs a countdown against the browser activity, with behavior picked by the index given at
 * construction. Index 0 writes the remaining whole seconds into messageView on each tick and loads
 * the home URL when the timer ends. Any other index sets the screen orientation again on every
 * tick and does nothing at finish. decodeSplitString is a separate string helper with its own
 * separator.
 */
package app.browser;

import android.os.CountDownTimer;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.boot.BaseApplication;
import app.boot.WebBrowserActivity;

public final class RedirectCountdown extends CountDownTimer {
    public final int index;
    public final WebBrowserActivity activity;

    /**
     * addMillis is the total duration and progress the tick interval, both in milliseconds, handed
     * straight to CountDownTimer.
     */
    public RedirectCountdown(WebBrowserActivity activity, long addMillis, long progress, int index) {
        super(addMillis, progress);
        this.index = index;
        this.activity = activity;
        tag();
    }

    // Constant marker; its result is never used
    public static String tag() {
        return "rzw_j4iu1soooy8qz83jr_k5tdxsrl2ynd7";
    }

    public static void ignore(String a, String b) {
        return;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (index) {
            case 0:
                tag();
                ViewConfiguration.getLongPressTimeout();
                // Integer division floors the remaining time: 4999 ms shows 4, so the display
                // reaches 0 before the timer finishes.
                activity.messageView.setText(String.valueOf(millisUntilFinished / 1000));
                tag();
                break;
            default:
                // BaseApplication.debugEnabled picks portrait when true and landscape when false,
                // read anew on every tick.
                activity.setRequestedOrientation(
                        BaseApplication.debugEnabled
                                ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                tag();
                break;
        }
    }

    @Override
    public final void onFinish() {
        switch (index) {
            case 0:
                // Only index 0 acts when the countdown ends.
                activity.loadHomeUrl();
                tag();
                break;
            default:
                tag();
                break;
        }
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded
    public static String decodeSplitString(String str) {
        String decodedString2;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Runtime.getRuntime();
            String decodedString = new String(decodedBytes);
            tag();
            Collections.emptySet();
            // Element 1 is the text between the first and second separator; with no separator,
            // parts[1] throws and the input is returned.
            String[] parts = decodedString.split("c\u01d8\u0101");
            Parcel.obtain();
            decodedString2 = parts[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        Parcel.obtain();
        tag();
        ignore("\\'", "\\'");
        tag();
        System.currentTimeMillis();
        // Unescapes in sequence: backslash-quote to quote, literal backslash-n to newline, and
        // literal backslash-r removed.
        decodedString2 = decodedString2.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        decodedString2 = decodedString2.replace("\\n", "\n");
        tag();
        TimeUnit.values();
        tag();
        decodedString2 = decodedString2.replace("\\r", "");
        tag();
        return decodedString2;
    }
}
