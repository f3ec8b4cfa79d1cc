package dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.boot.WebBrowserActivity;
import app.task.TaskRunner;
import app.webview.EventDispatcher;

/** The X5 engine's download listener: the download runs as task 8 in the background. */
public final class X5DownloadStarter implements DownloadListener {
    public final WebBrowserActivity browser;

    public X5DownloadStarter(WebBrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        EventDispatcher.getInstance().execute(new TaskRunner(this, 8, url));
    }
}
