/*
 * Receives WebView download requests for a browser activity and passes each one on as a task built
 * from this listener, the code 9 and the URL, run through the shared dispatcher. Also holds a
 * string helper that Base64-decodes a value, keeps the text after a separator and turns escaped
 * quotes and newlines back into plain characters.
 */
package app.browser;

import android.content.res.Resources;
import android.util.Base64;
import android.webkit.DownloadListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.boot.WebBrowserActivity;
import app.task.TaskRunner;
import app.webview.EventDispatcher;

public final class DownloadStarter implements DownloadListener {
    public final WebBrowserActivity activity;

    public DownloadStarter(WebBrowserActivity activity) {
        this.activity = activity;
        fixedIdentifier();
    }

    public static void trace(String methodName, String methodDesc) {}

    // Base64-decodes the input and returns the unescaped text after the separator,
    // or the input itself if it cannot be decoded.
    public static String decodeString(String str) {
        try {
            TimeUnit.values();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            System.currentTimeMillis();

            String decodedString = new String(decodedBytes);

            fixedIdentifier();
            trace("e\u016B\u010B", "e\u016B\u010B");
            // Index 1 is the text between the first and second separator. Invalid Base64 or a
            // decoded text with no separator throws, and the catch returns the input unchanged.
            str = decodedString.split("e\u016B\u010B")[1];
        }
        catch (Exception exception) {
            fixedIdentifier();

            return str;
        }

        Resources.getSystem();
        fixedIdentifier();
        trace("\\'", "\\'");
        fixedIdentifier();
        trace("'", "'");
        // Example: the escaped text it\'s becomes it's.
        str = str.replace("\\'", "'");

        fixedIdentifier();
        trace("\\n", "\\n");
        fixedIdentifier();
        Calendar.getInstance();
        str = str.replace("\\n", "\n");
        System.nanoTime();

        fixedIdentifier();
        Resources.getSystem();
        fixedIdentifier();
        trace("", "");
        // The two-character sequence backslash-r is dropped, not turned into a carriage return.
        str = str.replace("\\r", "");

        fixedIdentifier();

        return str;
    }

    public static String fixedIdentifier() {
        return "r60a2ceylk1ykra16_xlt44_3a0a71gfaqcvm27";
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is passed on; user agent, content disposition, MIME type and length are not
        // used here.
        EventDispatcher.getInstance().execute(new TaskRunner(this, 9, url));
        fixedIdentifier();
    }
}
