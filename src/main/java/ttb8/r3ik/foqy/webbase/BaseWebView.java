/*
 * A WebView subclass that, when built, makes its view clickable and routes its touches to a
 * TouchHandler. It also has a static helper that turns Base64 text back into plain text. The
 * helper decodes the bytes, splits them on a fixed marker and keeps the second piece. It then
 * turns escaped quotes and newlines into real characters and drops escaped carriage returns.
 */
package ttb8.r3ik.foqy.webbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import task.TouchHandler;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BaseWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getView().setClickable(true);
        // The clickable flag and this listener both go on the view returned by getView().
        // TouchHandler gets the code 3 and this instance.
        getView().setOnTouchListener(new TouchHandler(3, this));
        sentinel();
    }

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        String text;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            sentinel();
            Collections.emptySet();
            String[] parts = decoded.split("\u016bf\u010f");
            Collections.emptyList();
            // If the marker is absent, split yields a single piece and this index throws, so the
            // catch returns the input unchanged. A Base64 decode failure ends the same way.
            text = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        Locale.getDefault();
        sentinel();
        trace("\\'", "\\'");
        sentinel();
        TimeUnit.values();
        String unquoted = text.replace("\\'", "'");
        Resources.getSystem();
        sentinel();
        Runtime.getRuntime();
        sentinel();
        SystemClock.uptimeMillis();
        String withNewlines = unquoted.replace("\\n", "\n");
        Calendar.getInstance();
        sentinel();
        trace("\\r", "\\r");
        sentinel();
        Locale.getDefault();
        // Example: it\'s\nok\r becomes it's, a newline, then ok, with the trailing \r removed.
        String result = withNewlines.replace("\\r", "");
        sentinel();
        return result;
    }

    public static void trace(String first, String second) {
    }

    public static String sentinel() {
        return "qbyqpyn586xpvii_8qgolva6m";
    }
}
