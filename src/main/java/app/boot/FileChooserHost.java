package app.boot;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

/** Holds the callbacks of an X5 file chooser and hands them to the browser's own chooser flow. */
public final class FileChooserHost {
    public final WebBrowserActivity activity;
    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> uploadCallback;

    public FileChooserHost(WebBrowserActivity activity) {
        this.activity = activity;
    }

    public static void showFileChooser(FileChooserHost host) {
        host.activity.x5FileCallbackArray = host.filePathCallback;
        host.activity.x5FileCallback = host.uploadCallback;
        host.filePathCallback = null;
        host.uploadCallback = null;
        host.activity.showFileChooser();
    }
}
