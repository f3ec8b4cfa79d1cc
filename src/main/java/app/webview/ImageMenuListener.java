/*
 * Acts on the image under a long press in the X5 view. Choice 0 passes the image's address to
 * X5DownloadStarter as if the page had started a download, with no user agent, disposition or MIME
 * type and a length of 0. Every other choice goes to SystemImageMenuListener.openShareOrCopy with
 * the same index.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.boot.WebBrowserActivity;
import dialog.X5DownloadStarter;

/** The X5 engine's long-press image menu: 0 save, 1 open, 2 share, 3 copy the image's address. */
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public ImageMenuListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires the owner's activity to be the browser activity.
        WebBrowserActivity activity = (WebBrowserActivity) owner.activity;
        if (which == 0) {
            new X5DownloadStarter(activity).onDownloadStart(result.getExtra(), null, null, null, 0);
        } else {
            SystemImageMenuListener.openShareOrCopy(activity, result.getExtra(), which);
        }
        // Closes the menu after whichever choice was made.
        dialog.dismiss();
    }
}
