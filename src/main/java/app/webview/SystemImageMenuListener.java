/*
 * Carries out the choice made in the system engine's image menu. The URL always comes from the
 * hit-test result's extra. Saving goes to DownloadStarter, and the other choices go to
 * openShareOrCopy, which both engines' menus share.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.boot.WebBrowserActivity;
import app.browser.DownloadStarter;

/** The system engine's long-press image menu: 0 save, 1 open, 2 share, 3 copy the image's address. */
public final class SystemImageMenuListener implements DialogInterface.OnClickListener {
    public final SystemImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public SystemImageMenuListener(SystemImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebBrowserActivity activity = (WebBrowserActivity) owner.activity;
        if (which == 0) {
            // Only the URL is known here, so user agent, disposition, MIME type and length go to
            // the download as null and 0.
            new DownloadStarter(activity).onDownloadStart(result.getExtra(), null, null, null, 0);
        } else {
            openShareOrCopy(activity, result.getExtra(), which);
        }
        // Dismissed after the action so the single-choice dialog closes on the first tap.
        dialog.dismiss();
    }

    // Options 1 to 3 of both engines' image menus.
    static void openShareOrCopy(WebBrowserActivity activity, String url, int which) {
        if (which == 1) {
            activity.loadUrl(url);
        } else if (which == 2) {
            WebBrowserActivity.shareUrl(activity, url);
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        }
    }
}
