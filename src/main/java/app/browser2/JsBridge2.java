/*
 * Exposes methods that page scripts can call once this object is registered on a web view. One
 * method hands a download URL and title to a download task on the UI thread. Another compares
 * submitted text with decoded constants to set the application's debug flag. Each bridge keeps the
 * setup object it was created for and reads its context from there. Constant strings pass through
 * decodeValue to turn Base64 text into plain text before any comparison.
 */
package app.browser2;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;

import app.boot.WebBrowserActivity;
import app.boot.BaseApplication;

public final class JsBridge2 {
    public final WebViewSetup2 host;

    public JsBridge2(WebViewSetup2 host) {
        emptyMarker();
        this.host = host;
    }

    /**
     * JavaScript interface calls arrive off the UI thread, so the task is posted to the UI thread;
     * the host context must be a WebBrowserActivity or the cast throws ClassCastException.
     */
    @JavascriptInterface
    public void down(String url, String title) {
        Context context = host.context;
        ((WebBrowserActivity) context).runOnUiThread(new FileDownloadTask(context, title, url, 1));
        emptyMarker();
    }

    @JavascriptInterface
    public void openImage(String urls) {
        host.getClass();
        emptyMarker();
    }

    @JavascriptInterface
    public void getSource(String html) {
        emptyMarker();

        // An exact match with the first decoded constant sets the debug flag to true, because the
        // assigned comparison repeats this same test.
        if (decodeValue("w7zHmsSPw7pmxI90cnVlw7pmxI/HnMO5xJE=").equals(html)) {
            BaseApplication.debugEnabled = decodeValue("w7zHmsSPw7pmxI90cnVlw7pmxI/HnMO5xJE=").equals(html);
            emptyMarker();
        } else {
            emptyMarker();
            ignorePair("x5kNxBAKa0dbpW5cSHkvHeJ3JwJGv5HVweJP", "x5kNxBAKa0dbpW5cSHkvHeJ3JwJGv5HVweJP");
            // The value assigned here again comes from comparing with the first constant, not with
            // the one just matched.
            if (decodeValue("x5kNxBAKa0dbpW5cSHkvHeJ3JwJGv5HVweJP").equals(html)) {
                BaseApplication.debugEnabled = decodeValue("w7zHmsSPw7pmxI90cnVlw7pmxI/HnMO5xJE=").equals(html);
            }
            emptyMarker();
        }
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it
    public static String decodeValue(String value) {

        String result;

        // Malformed Base64, or decoded text without the separator, makes this block throw; the
        // input is then returned unchanged.
        try {

            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            emptyMarker();
            System.nanoTime();
            // split takes a regular expression, but the separator has no special characters, so it
            // matches literally; parts[1] is the text between the first and second separator.
            String[] parts = decoded.split("úfď");
            Calendar.getInstance();
            result = parts[1];
        } catch (Exception e) {
            emptyMarker();
            return value;
        }

        System.currentTimeMillis();
        emptyMarker();
        ignorePair("\\'", "\\'");
        emptyMarker();
        Thread.currentThread();
        // Unescapes in this order: backslash-quote becomes a quote, backslash-n becomes a newline,
        // and backslash-r is dropped; for example a\nb becomes a, newline, b.
        result = result.replace("\\'", "'");
        Collections.emptySet();
        emptyMarker();
        emptyMarker();
        Calendar.getInstance();
        result = result.replace("\\n", "\n");
        Thread.currentThread();
        emptyMarker();
        ignorePair("\\r", "\\r");
        emptyMarker();
        Resources.getSystem();
        result = result.replace("\\r", "");
        SystemClock.elapsedRealtime();
        emptyMarker();
        return result;
    }

    public static String emptyMarker() {
        return "xzs986dag00f06ms4cumfuqpspq01aqyh63abgbj_5diw";
    }

    public static void ignorePair(String str0, String str1) {
    }
}
