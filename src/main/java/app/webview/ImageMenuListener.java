package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import com.tencent.smtt.sdk.WebView;

import app.boot.WebBrowserActivity;
import dialog.ActionHolder;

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
        WebBrowserActivity activity = (WebBrowserActivity) owner.activity;
        String url = result.getExtra();
        switch (which) {
            case 0:
                new ActionHolder(activity).onDownloadStart(url, null, null, null, 0);
                break;
            case 1:
                activity.loadUrl(url);
                break;
            case 2:
                WebBrowserActivity.shareUrl(activity, url);
                break;
            default:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
        }
        dialog.dismiss();
    }
}
