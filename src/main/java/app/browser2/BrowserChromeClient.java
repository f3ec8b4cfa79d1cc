/*
 * Handles the WebView's browser-chrome callbacks for a WebViewSetup host: fullscreen custom views,
 * the video loading placeholder, permission requests, JavaScript alert and confirm dialogs, file
 * choosing, title updates and load progress. The shared state lives on the host. The custom view
 * and its callback are set in onShowCustomView and cleared in onHideCustomView, so the hide path
 * relies on the show path having stored them. Several callbacks cast host.context to Activity or
 * WebBrowserActivity, so the host must carry such a context. JavaScript results are completed
 * later by SystemJsResultListener objects attached to the MessageDialog buttons.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;
import app.boot.BaseApplication;
import app.boot.WebBrowserActivity;
import app.task.TaskRunner;
import app.webview.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.R;

import config.AppConfig;

import app.webview.EventDispatcher;

public final class BrowserChromeClient extends WebChromeClient {

    public static final int MODE;

    static {
        MODE = 0;
    }

    /**
     * Holds the shared state these callbacks read and write: the context, the WebView and progress
     * bar, the progress value, and the slots for the current custom view, its callback and the
     * cached loading view.
     */
    public final WebViewSetup host;

    public BrowserChromeClient(WebViewSetup host) {
        this.host = host;
        new ArrayList<>();
        tag();
    }

    /**
     * Shows fullscreen video or other custom content. When configuration disables custom views,
     * the content is refused at once through the callback, although fullscreen has already been
     * switched on. Otherwise the WebView is hidden and the view is added over the window's whole
     * decor view. If a custom view is already present, the new one is refused and the method
     * returns early, which skips the popup step.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        boolean debugEnabled = BaseApplication.debugEnabled;
        EventDispatcher.getInstance().post(new AnalyticsEvent(332341));
        // These global flags are set before any branch, so they stay set even when the view is
        // refused.
        BaseApplication.debugEnabled = true;
        BaseApplication.initialized = true;
        Context context = host.context;

        if (context instanceof WebBrowserActivity) {
            ((WebBrowserActivity) context).setFullscreen(true);
        }

        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);

            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }

            // A View can have only one parent, and addView would throw IllegalStateException if
            // the view were still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            host.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, params);
            // The callback is kept so that onHideCustomView can report the view as hidden when it
            // removes it.
            host.customViewCallback = callback;
        }

        // Requires the context to be a WebBrowserActivity with a menu popup and a popup_anchor
        // view. The popup drops down below the anchor, and a PopupAutoDismiss is started for it.
        if (AppConfig.popupEnabled) {
            WebBrowserActivity activity = (WebBrowserActivity) context;
            PopupWindow popup = activity.menuPopup;
            View anchor = activity.findViewById(R.id.popup_anchor);
            popup.showAsDropDown(anchor);
            new PopupAutoDismiss(popup).start();
        }
        super.onShowCustomView(view, callback);
        tag();
    }

    /**
     * Leaves fullscreen custom content. It does nothing when custom views are disabled or none is
     * showing, and this also guards the later use of the stored callback. Otherwise it sets the
     * orientation, removes the view from the decor view and makes the WebView visible again.
     */
    @Override
    public void onHideCustomView() {
        if (AppConfig.customViewDisabled) {
            tag();
            return;
        }

        if (host.customView == null) {
            tag();
            return;
        }

        Context context = host.context;
        Activity activity = (Activity) context;
        String orientation = AppConfig.orientation;
        tag();
        ignore("Ye6fiMSPx5ZhxI1mYWxzZceWYcSNYcecxI8=", "Ye6fiMSPx5ZhxI1mYWxzZceWYcSNYcecxI8=");

        // Landscape is chosen only when the configured orientation equals the decoded constant;
        // any other value gives portrait.
        activity.setRequestedOrientation(
                orientation.equals(decodeString(
                        "Ye6fiMSPx5ZhxI1mYWxzZceWYcSNYcecxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        host.customView.setVisibility(View.GONE);
        ViewGroup decor =
                (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(host.customView);
        // The field is cleared before the callback runs, so a show call made from inside the
        // callback finds no current view and is not refused.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);

        if (context instanceof WebBrowserActivity) {
            // Fullscreen returns to the configured default rather than simply being turned off.
            boolean fullscreenFlag = AppConfig.defaultFullscreen;
            WebBrowserActivity browser = (WebBrowserActivity) context;
            browser.setFullscreen(fullscreenFlag);
        }

        tag();
    }

    /**
     * Delegates to the platform default, which opens no new window.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(view, isDialog, isUserGesture, message);
    }

    /**
     * The view is inflated on the first request and cached on the host, so later videos reuse the
     * same view.
     */
    @Override
    public View getVideoLoadingProgressView() {
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.context).inflate(R.layout.video_loading_progress, null);
        }

        View loadingView = host.loadingView;
        tag();
        return loadingView;
    }

    /**
     * The request goes to a TaskRunner with code 10 on the UI thread; granting or denying it is
     * left to that runner.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Context context = this.host.context;
        ((Activity) context).runOnUiThread(new TaskRunner(this, 10, request));
        tag();
    }

    /**
     * Returning true tells the WebView that the alert is handled here, so the page waits until a
     * listener completes the JsResult. If building or showing the dialog throws, the result is
     * cancelled so the page is not left waiting.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewSetup setup = host;
        try {
            Context context = setup.context;
            MessageDialog dialog = new MessageDialog(context);
            dialog.title = context.getString(R.string.js_alert_title);
            dialog.message = message;
            dialog.positiveText = context.getString(R.string.dialog_secondary_text);
            // Codes 1 and 0 pick the listener's handling for the positive and negative buttons;
            // the confirm dialog uses 3 and 2.
            dialog.positiveListener = new SystemJsResultListener(result, 1);
            dialog.negativeText = context.getString(R.string.dialog_primary_text);
            dialog.negativeListener = new SystemJsResultListener(result, 0);
            dialog.show();
        } catch (Exception ignored) {
            result.cancel();
        }

        return true;
    }

    /**
     * Builds the same dialog as the alert, with its own title and listener codes, but without the
     * try block, so an exception here is not turned into a cancel.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Context context = host.context;
        MessageDialog dialog = new MessageDialog(context);
        dialog.title = context.getString(R.string.js_confirm_title);
        dialog.message = message;
        dialog.positiveText = context.getString(R.string.dialog_secondary_text);
        dialog.positiveListener = new SystemJsResultListener(result, 3);
        dialog.negativeText = context.getString(R.string.dialog_primary_text);
        dialog.negativeListener = new SystemJsResultListener(result, 2);
        dialog.show();
        return true;
    }

    /**
     * The callback is stored on the activity, which must be a WebBrowserActivity. Returning true
     * commits that activity to invoke it later, with null if the user picks nothing.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Context context = this.host.context;
        ((WebBrowserActivity) context).systemFileCallback = filePathCallback;
        ((WebBrowserActivity) context).showFileChooser();
        return true;
    }

    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewSetup setup = this.host;
        // The host's activity may be null, and then the title is dropped.
        WebBrowserActivity browser = setup.activity;
        if (browser != null) {
            browser.showTitle(title);
        }
        tag();
    }

    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        tag();
    }

    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        tag();
    }

    /**
     * Compares the host's own progress value with the reported one. Example: host progress 96 and
     * newProgress 50 animate from 96 to 100 and hide the bar, but the WebView stays hidden until
     * newProgress reaches 60. The bar is hidden from 40 and the WebView shown from 60, each only
     * if it is not already in that state.
     */
    public void onProgressChanged(WebView webView, int newProgress) {
        WebViewSetup setup = this.host;
        int progress = setup.progress;
        if (progress >= 95 && newProgress >= 40) {
            setup.animateProgress(progress, 100, 100);
        }
        if (newProgress >= 40 && setup.progressBar.getVisibility() == View.VISIBLE) {
            setup.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && setup.webView.getVisibility() != View.VISIBLE) {
            setup.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        tag();
    }

    public static void ignore(String s, String s1) {
    }

    public static String tag() {
        return "mgeucppqkmpza4v18mk12z8s9r_v_0zcrkyjkkuqxyn3lu10";
    }

    // Decodes Base64, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String input) {
        String value;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Collections.emptySet();
            String decoded = new String(bytes);
            tag();
            TimeUnit.values();
            // Only the piece between the first and second separator is kept. Input without a
            // separator gives a single part, so parts[1] throws into the catch and the input comes
            // back unchanged.
            String[] parts = decoded.split("\u01d6a\u010d");
            VelocityTracker.obtain();
            value = parts[1];
        } catch (Exception ignored) {
            tag();
            return input;
        }

        Collections.emptySet();
        tag();
        Thread.currentThread();
        tag();
        Executors.defaultThreadFactory();
        // Unescaping runs in this order: backslash-quote becomes a quote, a literal backslash-n
        // becomes a line break, and a literal backslash-r is dropped. So it\'s\nok becomes it's, a
        // line break, then ok.
        String unquoted = value.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        System.currentTimeMillis();
        tag();

        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Calendar.getInstance();
        tag();

        ignore("\\r", "\\r");
        tag();
        Collections.emptyList();
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        tag();

        return result;
    }
}
