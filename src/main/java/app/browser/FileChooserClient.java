/*
 * Routes the Tencent WebView SDK's file-picker callbacks to a host object. Both the newer
 * onShowFileChooser and the older openFileChooser store the page's callback in a field on the host
 * and then ask the host to show its chooser. The host then holds the callback for the chosen
 * files. Also holds the same decode-and-unescape string helper as the other browser classes.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;

import app.boot.FileChooserHost;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserHost host;

    public FileChooserClient(FileChooserHost host) {
        this.host = host;
        fixedIdentifier();
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the chooser is shown, so it is in place when the host
        // opens it. Returning true tells the WebView that the request is handled and the callback
        // will be answered.
        host.filePathCallback = filePathCallback;
        FileChooserHost.showFileChooser(host);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
        // The older entry point fills the separate uploadCallback field and leaves
        // filePathCallback as it was. The accept type and capture arguments are ignored.
        host.uploadCallback = uploadFile;
        FileChooserHost.showFileChooser(host);

        fixedIdentifier();
    }

    public static String fixedIdentifier() {
        return "awohkupjml8y1bhq1ttre9wh6";
    }

    public static void trace(String methodName, String methodDesc) {}

    // Base64-decodes the input and returns the unescaped text after the separator,
    // or the input itself if it cannot be decoded.
    public static String decodeString(String str) {
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Collections.emptyList();

            String decodedString = new String(decodedBytes);

            fixedIdentifier();
            trace("\u016B\u00FA\u010B", "\u016B\u00FA\u010B");
            // Parts after index 1 are discarded. A missing separator makes parts[1] throw, and the
            // catch returns the original input.
            String[] parts = decodedString.split("\u016B\u00FA\u010B");
            Parcel.obtain();
            str = parts[1];
        }
        catch (Exception exception) {
            fixedIdentifier();

            return str;
        }

        Looper.getMainLooper();
        fixedIdentifier();
        trace("\\'", "\\'");
        fixedIdentifier();
        trace("'", "'");
        str = str.replace("\\'", "'");
        System.currentTimeMillis();

        fixedIdentifier();
        trace("\\n", "\\n");
        fixedIdentifier();
        Locale.getDefault();
        str = str.replace("\\n", "\n");
        Resources.getSystem();

        fixedIdentifier();
        trace("\\r", "\\r");
        fixedIdentifier();
        trace("", "");
        // The sequence backslash-r is removed; escaped quotes and newlines were already restored
        // above.
        str = str.replace("\\r", "");
        Runtime.getRuntime();

        fixedIdentifier();

        return str;
    }
}
