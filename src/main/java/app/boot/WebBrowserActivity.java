/*
 * Hosts the browser screen. onCreate binds the views and picks one engine by AppConfig.useX5:
 * either the X5 view or the system WebView. It wraps that engine's existing client together with
 * the browser's own client so that both see page events. loadUrl, handleBackExit and
 * updateNavButtons test whether activeWebView is a BaseWebView to choose between the two engines.
 * File uploads leave through showFileChooser and come back in onActivityResult, which answers and
 * then clears the callback fields. handleDownload runs off the main thread and posts back through
 * mainHandler, which onCreate creates before anything else.
 */
package app.boot;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser.ActionClickListener;
import app.browser.BrowserWebClient;
import app.browser.BrowserWebClient2;
import app.browser.DownloadStarter;
import app.browser.EnterKeyListener;
import app.browser.FileChooserClient;
import app.browser.HideOnClickListener;
import app.browser.RedirectCountdown;
import app.browser2.WebViewSetup;
import app.browser2.WebViewSetup2;
import app.main.R;
import app.task.TaskRunner;
import app.webview.ImageLongClickListener;
import app.webview.SystemImageLongClickListener;
import app.webview.WebUtils;
import compat.util.CompatUtils;
import config.AppConfig;
import dialog.X5DownloadStarter;
import permission.PermissionUtils;
import ttb8.r3ik.foqy.webbase.BaseWebView;
import ttb8.r3ik.foqy.webview.SwipeWebView;
import ttb8.r3ik.foqy.webview.TouchWebView;

/** The launcher: the browser with its address bar, buttons, agreement panel and the engine in use. */
public class WebBrowserActivity extends Activity {
    /**
     * onActivityResult only acts on results carrying this request code and returns early for every
     * other code.
     */
    public static final int FILE_CHOOSER_REQUEST = 1;
    // The runtime permissions that the app's jobs use.
    public static String[] runtimePermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO};
    // The buttons that ActionClickListener serves, by its index.
    private static final int[] ACTION_BUTTONS = {R.id.close_button, R.id.retry_button, R.id.cancel_button,
            R.id.landscape_button, R.id.back_button, R.id.forward_button, R.id.portrait_button, R.id.reload_button,
            R.id.refresh_button, R.id.exit_button, R.id.scan_button, R.id.info_button, R.id.agree_button,
            R.id.agreement_button, R.id.privacy_button};

    public Activity activity;
    public View nativeContainer;
    public View agreementPanel;
    public View footerView;
    public Button confirmButton;
    public Button cancelButton;
    public Button retryButton;
    /**
     * Set once in onCreate to the chosen engine's view. The other methods treat it as the X5 view
     * when it is a BaseWebView, and as the system view otherwise.
     */
    public ViewGroup activeWebView;
    public SwipeWebView x5WebView;
    public TouchWebView systemWebView;
    /**
     * A third view, which only receives a chrome client for choosing files, whichever engine is
     * active.
     */
    public com.tencent.smtt.sdk.WebView embeddedWebView;
    public EditText urlInput;
    public TextView messageView;
    public TextView titleView;
    /**
     * Updated by loadUrl and by every onPageStarted in the client wrappers, so it follows links
     * and redirects as well as typed addresses.
     */
    public String currentUrl;
    /**
     * Its callback ignores the message's contents and hides messageView on any message it
     * receives.
     */
    public Handler timerHandler;
    public Handler mainHandler;
    public PopupWindow menuPopup;
    /**
     * onActivityResult answers each of these three that is non-null and then sets all three back
     * to null.
     */
    public android.webkit.ValueCallback<Uri[]> systemFileCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> x5FileCallbackArray;
    public com.tencent.smtt.sdk.ValueCallback<Uri> x5FileCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Created first so that handleDownload, which posts to it from a worker thread, finds it
        // set.
        mainHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.activity_main);
        nativeContainer = findViewById(R.id.native_container);
        agreementPanel = findViewById(R.id.agreement_panel);
        footerView = findViewById(R.id.footer);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        retryButton = findViewById(R.id.retry_button);
        x5WebView = findViewById(R.id.x5_web_view);
        systemWebView = findViewById(R.id.system_web_view);
        embeddedWebView = findViewById(R.id.embedded_web_view);
        urlInput = findViewById(R.id.url_input);
        messageView = findViewById(R.id.message_view);
        titleView = findViewById(R.id.title_view);
        // Five seconds after a page has finished, the countdown label is put away.
        timerHandler = new Handler(Looper.getMainLooper(), message -> {
            messageView.setVisibility(View.GONE);
            return true;
        });
        // Stored statically for WebUtils, in pixels, from the display metrics at creation time.
        WebUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        TextView popupText = new TextView(this);
        popupText.setText(R.string.popup_hint);
        popupText.setBackgroundResource(R.color.bar);
        popupText.setTextColor(0xFFFFFFFF);
        menuPopup = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // Only one engine is set up. The other view is hidden but stays inflated, so both fields
        // stay non-null.
        if (AppConfig.useX5) {
            activeWebView = x5WebView;
            systemWebView.setVisibility(View.GONE);
            new WebViewSetup2(this, x5WebView, progressBar, this);
            // getWebViewClient reads back the client that WebViewSetup2 has just installed, and
            // the wrapper keeps it. That is why this line must come after the setup: made earlier,
            // the wrapper would hold a client that the setup then replaces.
            x5WebView.setWebViewClient(new X5PageClients(x5WebView.getWebViewClient(), new BrowserWebClient(0, this)));
            x5WebView.setDownloadListener(new X5DownloadStarter(this));
            x5WebView.setOnLongClickListener(new ImageLongClickListener(this, x5WebView));
            x5WebView.setDrawingCacheEnabled(true);
        } else {
            activeWebView = systemWebView;
            x5WebView.setVisibility(View.GONE);
            new WebViewSetup(this, systemWebView, progressBar, this);
            // Same order as the X5 branch: WebViewSetup installs its client first, and the wrapper
            // keeps it alongside BrowserWebClient2.
            systemWebView.setWebViewClient(new SystemPageClients(systemWebView.getWebViewClient(), new BrowserWebClient2(0, this)));
            systemWebView.setDownloadListener(new DownloadStarter(this));
            systemWebView.setOnLongClickListener(new SystemImageLongClickListener(this, systemWebView));
        }
        // FileChooserHost moves its callbacks onto this activity's X5 fields before calling
        // showFileChooser, so onActivityResult answers them.
        embeddedWebView.setWebChromeClient(new FileChooserClient(new FileChooserHost(this)));

        // Each listener gets its button's position in ACTION_BUTTONS, so the array order is what
        // the listener switches on. For example, index 12 is agree_button. Reordering the array
        // changes what every later button does.
        for (int index = 0; index < ACTION_BUTTONS.length; index++) {
            findViewById(ACTION_BUTTONS[index]).setOnClickListener(new ActionClickListener(this, index));
        }
        findViewById(R.id.home_button).setOnClickListener(new HideOnClickListener(this, true, 0));
        findViewById(R.id.skip_button).setOnClickListener(new HideOnClickListener(this, false, 1));
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        // A fresh view has no history, so back and forward start disabled.
        updateNavButtons();

        // The agreement panel shows until ActionClickListener 12 has stored the same key and value.
        String key = EncodedStringDecoder.decodeString(ActionClickListener.decodeString("w7lmxIvun4hkxIlaTU82eEpYRHVjZWN4SU5vWVhOQlozSmxaV1JNWVhmRHVjZWN4SU5peDVqRWdRPT3un4hkxInHmGHEjQ=="));
        String value = ActionClickListener.decodeString("x5rDusSN7p+IZMSJdHJ1Ze6fiGTEicO5ZsSP");
        SharedPreferences agreement = getSharedPreferences(EncodedStringDecoder.decodeString(ActionClickListener.decodeString("xavHmsSP7p+IZMSJeDV4aHhJUER1Y2VjeElOamIyNW1hV2ZEdWNlY3hJUEZxOE81eElNPe6fiGTEicO6ZsSR")), MODE_PRIVATE);
        // With no stored key, getString gives null, which never equals value, so the panel shows.
        // It hides only on an exact string match.
        agreementPanel.setVisibility(value.equals(agreement.getString(key, null)) ? View.GONE : View.VISIBLE);
        new RedirectCountdown(this, 3000, 1000, 0).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying EXTRA_TEXT do anything. The text goes to TaskRunner kind 7, whose
        // run is called directly and so runs at once on the main thread.
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            new TaskRunner(this, 7, text).run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled pick or a result without data gives null, which tells the page nothing was
        // chosen. One picked Uri becomes a one-element array for the two array callbacks and stays
        // single for x5FileCallback.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        Uri[] pickedAll = picked == null ? null : new Uri[]{picked};
        if (systemFileCallback != null) {
            systemFileCallback.onReceiveValue(pickedAll);
        }
        if (x5FileCallbackArray != null) {
            x5FileCallbackArray.onReceiveValue(pickedAll);
        }
        if (x5FileCallback != null) {
            x5FileCallback.onReceiveValue(picked);
        }
        // All three are cleared even when some were never set, so the next chooser starts with no
        // callback left over.
        systemFileCallback = null;
        x5FileCallbackArray = null;
        x5FileCallback = null;
    }

    // An empty address loads nothing; one without a scheme gets http:// in front, one with a scheme loads as given.
    public void loadUrl(String url) {
        // Null, empty and blank input all return here, before currentUrl is touched.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        url = url.trim();
        // Text before the first colon followed by a port number is a host, not a scheme.
        boolean hostAndPort = url.matches("[^:/?#]+:\\d+([/?#].*)?");
        currentUrl = hostAndPort || Uri.parse(url).getScheme() == null ? "http://" + url : url;
        if (activeWebView instanceof BaseWebView) {
            x5WebView.loadUrl(currentUrl);
        } else {
            systemWebView.loadUrl(currentUrl);
        }
    }

    public void loadHomeUrl() {
        loadUrl(AppConfig.homeUrl);
    }

    // Back in the history, or leave the app when there is none.
    public void handleBackExit() {
        boolean x5 = activeWebView instanceof BaseWebView;
        if (x5 ? x5WebView.canGoBack() : systemWebView.canGoBack()) {
            if (x5) {
                x5WebView.goBack();
            } else {
                systemWebView.goBack();
            }
        } else {
            finish();
        }
    }

    public void requestPermissions() {
        // Runtime permissions only exist from Android 6 (M), so below it nothing is asked. The
        // whole list is requested whenever hasPermissions is false for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermissions(this, runtimePermissions)) {
            CompatUtils.requestPermissions(this, runtimePermissions);
        }
    }

    /**
     * Returns true only when the write permission is already held. Otherwise it starts a request
     * and returns false at once without waiting for the answer, so the caller has to try again
     * later.
     */
    public boolean checkStoragePermission() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.hasPermissions(this, storage)) {
            return true;
        }
        CompatUtils.requestPermissions(this, storage);
        return false;
    }

    /**
     * Reads the active engine's history each time, so it must be called again after navigation to
     * stay current.
     */
    public void updateNavButtons() {
        boolean x5 = activeWebView instanceof BaseWebView;
        findViewById(R.id.back_button).setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        findViewById(R.id.forward_button).setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    // Shows the address or title of the page.
    public void showTitle(String text) {
        titleView.setText(text);
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // Adding or clearing FLAG_FULLSCREEN hides or shows the status bar for this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Lets the user pick a file for a page's upload field; onActivityResult answers the page.
    public void showFileChooser() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(pick, null), FILE_CHOOSER_REQUEST);
    }

    // Fetches the file into the app's download folder; on success task 12 tells the user. Runs off the main thread.
    public boolean handleDownload(Activity activity, String url) {
        try {
            // openConnection accepts any scheme. For a URL that is not http or https, the cast
            // throws ClassCastException, which the RuntimeException catch turns into false. A
            // malformed URL throws an IOException and also gives false.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 returns false before a file is created, and the
                // finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // The name comes from the URL, the Content-Disposition header and the content
                // type. For example, a path ending in report.pdf usually gives report.pdf.
                // FileOutputStream replaces any file already saved under that name.
                String name = URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), connection.getContentType());
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int count; (count = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, count);
                    }
                }
                // Posted only after try-with-resources has closed both streams, so TaskRunner kind
                // 12 receives the whole file on the main thread.
                mainHandler.post(new TaskRunner(file, 12, activity));
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public static boolean isWebUrl(WebBrowserActivity activity, String url) {
        // True only for http and https URLs, and false for null or any other scheme.
        return URLUtil.isNetworkUrl(url);
    }

    // Hands a link that does not stay in the app to another app.
    public static void shareUrl(Activity activity, String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        // The chooser lets the user pick a target app each time, with the URL as plain text.
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void openExternalUrl(WebBrowserActivity activity, String url) {
        try {
            // When no app can view the URI, ActivityNotFoundException is caught and nothing else
            // happens, so the caller gets no signal.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Shows the footer for a page that failed to load, unless it is already up for an earlier failure.
    void pageFailed(String failingUrl) {
        // While the footer is already showing, a further error does not rebuild the buttons for
        // the new failing URL.
        if (footerView.getVisibility() != View.VISIBLE) {
            WebUtils.setupButtons(this, failingUrl);
        }
    }

    /** Gives each X5 page event to WebViewSetup2's client (kind 1) and the browser's client (kind 0). */
    final class X5PageClients extends com.tencent.smtt.sdk.WebViewClient {
        final com.tencent.smtt.sdk.WebViewClient setupClient;
        final com.tencent.smtt.sdk.WebViewClient pageClient;

        X5PageClients(com.tencent.smtt.sdk.WebViewClient setupClient, com.tencent.smtt.sdk.WebViewClient pageClient) {
            this.setupClient = setupClient;
            this.pageClient = pageClient;
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            // The browser's client decides first. Because of ||, the setup client is asked only
            // when the browser's client returns false, so at most one of them takes over a URL.
            return pageClient.shouldOverrideUrlLoading(view, url) || setupClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            // Set before either client runs, so both see the new address through the activity.
            currentUrl = url;
            setupClient.onPageStarted(view, url, favicon);
            pageClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            // On finish, as on start, the setup client runs before the browser's client.
            setupClient.onPageFinished(view, url);
            pageClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            // The browser's client is not told about load errors; pageFailed shows the failure
            // footer instead.
            setupClient.onReceivedError(view, errorCode, description, failingUrl);
            pageFailed(failingUrl);
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler,
                                       com.tencent.smtt.export.external.interfaces.SslError error) {
            // Only the setup client sees SSL errors, so it alone decides how the handler is
            // answered.
            setupClient.onReceivedSslError(view, handler, error);
        }
    }

    /** Gives each system page event to WebViewSetup's client (kind 1) and the browser's client (kind 0). */
    final class SystemPageClients extends android.webkit.WebViewClient {
        final android.webkit.WebViewClient setupClient;
        final android.webkit.WebViewClient pageClient;

        SystemPageClients(android.webkit.WebViewClient setupClient, android.webkit.WebViewClient pageClient) {
            this.setupClient = setupClient;
            this.pageClient = pageClient;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Same rule as the X5 wrapper: the setup client is consulted only when the browser's
            // client does not take the URL.
            return pageClient.shouldOverrideUrlLoading(view, url) || setupClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // currentUrl changes first, then the setup client and the browser's client run, in
            // that order.
            currentUrl = url;
            setupClient.onPageStarted(view, url, favicon);
            pageClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            setupClient.onPageFinished(view, url);
            pageClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // As with X5, errors reach the setup client and the failure footer, not
            // BrowserWebClient2.
            setupClient.onReceivedError(view, errorCode, description, failingUrl);
            pageFailed(failingUrl);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
            // SSL errors are handed only to WebViewSetup's client.
            setupClient.onReceivedSslError(view, handler, error);
        }
    }
}
