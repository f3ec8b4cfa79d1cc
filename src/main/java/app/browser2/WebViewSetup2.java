/*
 * Configures a swipeable X5 web view for the browser activity and keeps the view, its progress bar
 * and context for the objects built around it. The constructor does all wiring in one pass. It
 * creates the page and chrome clients, registers a JsBridge2 under a decoded name and loads and
 * repairs the stored text zoom. It applies script, cache, storage and layout settings, passes
 * extra options to the X5 extension when one exists, and attaches the clients last.
 * animateProgress later moves the progress bar between two values with a decelerating animation,
 * replacing any animation still running.
 */
package app.browser2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.PixelHelper;

import config.AppConfig;

import app.boot.EncodedStringDecoder;
import ttb8.r3ik.foqy.webview.SwipeWebView;
import app.boot.WebBrowserActivity;
import app.boot.BaseApplication;
import app.browser.BrowserWebClient;

public final class WebViewSetup2 {
    public final WebBrowserActivity activity;
    public final SwipeWebView webView;
    public final ProgressBar progressBar;
    public int progress = 0;
    public final Context context;
    public WebSettings settings;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public View fullscreenContainer;
    /**
     * Only the most recent animation is kept; animateProgress cancels a running one before
     * replacing it.
     */
    public ValueAnimator progressAnimator;
    public View loadingView;


    public WebViewSetup2(WebBrowserActivity activity, SwipeWebView webView, ProgressBar progressBar, WebBrowserActivity context) {
        new ArrayList<>();
        // Both clients receive this before the fields below are assigned, so those fields are
        // still null if read during the clients' construction.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        ChromeClient webChromeClient = new ChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;

        settings = webView.getSettings();

        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        ignoreArgs("", "");
        // The bridge is exposed to page scripts under a name produced by two decoding steps;
        // scripts reach down, openImage and getSource through that name.
        webView.addJavascriptInterface(jsBridge, EncodedStringDecoder.decodeString(decodeString("")));

        // No.1 无图模式
        settings.setBlockNetworkImage(false);

        // The application context must be set before any web view is built; otherwise construction
        // fails with IllegalStateException.
        Context appContext = BaseApplication.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }

        // No.2 字体大小
        int defaultZoom = PixelHelper.textZoom;
        emptyString();
        // Preferences are created lazily in multi-process mode and cached in a static field shared
        // across the app.
        if (AppConfig.preferences == null) {
            AppConfig.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        emptyString();
        // The current PixelHelper.textZoom serves as the fallback when no value is stored.
        PixelHelper.textZoom = AppConfig.preferences.getInt("", defaultZoom);

        // A stored zoom below 50 is reset and saved: for example, 30 becomes 100 and is written
        // back, while 50 and above are used as they are. commit writes synchronously, before
        // setTextZoom applies the value.
        if (PixelHelper.textZoom < 50) {
            PixelHelper.textZoom = 100;
            if (BaseApplication.appContext == null) {
                throw new IllegalStateException();
            }

            if (AppConfig.preferences == null) {
                AppConfig.preferences = BaseApplication.appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("", PixelHelper.textZoom).commit();
        }

        settings.setTextZoom(PixelHelper.textZoom);

        // No.3 WebSetting
        final WebSettings mWebSettings = webView.getSettings();

        mWebSettings.setJavaScriptEnabled(true);// 开启 Javascript
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// open H5 New Window

        mWebSettings.setAllowFileAccess(true);// Allow File Access
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// Auto-Fit Screen
        mWebSettings.setSupportZoom(false);// Support Zoom
        mWebSettings.setBuiltInZoomControls(false);//Built in Zoom Controls
        mWebSettings.setDisplayZoomControls(false);//Display in Zoom Controls
        mWebSettings.setUseWideViewPort(true);// Wide Viewport
        mWebSettings.setSupportMultipleWindows(false);//Support Multiple Window
        mWebSettings.setLoadWithOverviewMode(true);// Full Size Load

        String ua = AppConfig.userAgent;
        emptyString();
        Resources.getSystem();
        // The user agent is replaced only when the configured value is not the empty string;
        // otherwise the engine default stays.
        if (!"".equals(ua)) {
            mWebSettings.setUserAgentString(AppConfig.userAgent);
        }

        webView.getContext();
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// Enable Cache

        mWebSettings.setDatabaseEnabled(true);// Enable Dababase DB
        mWebSettings.setDomStorageEnabled(true);// Enable SP Read
        mWebSettings.setGeolocationEnabled(true);// Enable GeoLocation
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);// Enable Plugin

        mWebSettings.setAppCacheEnabled(true);// Enable App Cache
        // Long.MAX_VALUE leaves the app cache size effectively unbounded.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);// App Cache Max

        Context applicationContext = webView.getContext().getApplicationContext();
        emptyString();
        ignoreArgs("", "");

        // x5 AppCache Path
        mWebSettings.setAppCachePath(applicationContext.getDir(EncodedStringDecoder.decodeString(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
        // x5 DB Path
        Context viewContext = webView.getContext();
        emptyString();
        mWebSettings.setDatabasePath(viewContext.getDir(EncodedStringDecoder.decodeString(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());

        // Block Mixed Content
        mWebSettings.setMixedContentMode(1);

        mWebSettings.setLoadsImagesAutomatically(true);// Auto Load Image

        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// High Priority Render

        // x5 extension options
        if (!(webView.getX5WebViewExtension() == null)) {
            Bundle data = new Bundle();

            emptyString();
            ignoreArgs("", "");
            data.putBoolean(EncodedStringDecoder.decodeString(decodeString("")), true);

            emptyString();
            Thread.currentThread();
            data.putBoolean(EncodedStringDecoder.decodeString(decodeString("")), false);

            emptyString();
            ignoreArgs("", "");
            data.putInt(EncodedStringDecoder.decodeString(decodeString("")), 1);

            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            emptyString();
            ignoreArgs("", "");
            extension.invokeMiscMethod(EncodedStringDecoder.decodeString(decodeString("")), data);
        }

        // x5 Webpage Scroll Bar
        IX5WebViewExtension webViewX5 = webView.getX5WebViewExtension();
        if (!(webViewX5 == null)) {
            webViewX5.setScrollBarFadingEnabled(false);
        }

        // x5 Interaction
        webView.setEnabled(true);
        // Focus is requested in several ways so the view receives keyboard and touch input right
        // after creation.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        // Progress values are on a 0 to 100 scale. The negative horizontal padding stretches the
        // bar slightly past its bounds.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Clients are attached only after all settings are in place.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        emptyString();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it
    public static String decodeString(String value) {
        String result;
        // Invalid Base64, or too few parts after splitting, ends up in the catch block, which
        // returns the input unchanged.
        try {

            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(bytes);
            emptyString();
            Runtime.getRuntime();
            String[] parts = decoded.split("");
            Resources.getSystem();
            result = parts[1];

        } catch (Exception e) {
            emptyString();
            return value;
        }

        SystemClock.elapsedRealtime();
        emptyString();
        Collections.emptySet();
        emptyString();
        ignoreArgs("'", "'");
        result = result.replace("\\'", "'");
        emptyString();
        SystemClock.elapsedRealtime();
        emptyString();
        ignoreArgs("\n", "\n");
        result = result.replace("", "\n");
        TimeUnit.values();
        emptyString();
        ignoreArgs("", "");
        emptyString();
        Locale.getDefault();
        result = result.replace("", "");
        emptyString();

        return result;
    }

    public static String emptyString() {
        return "";
    }

    public static void ignoreArgs(String str0, String str1) {
    }

    /**
     * Progress Bar Animator
     *
     * @param start
     *     Progress Bar Start Value
     * @param end
     *     Progress Bar End Value
     * @param duration
     *     Progress Bar Animator Duration
     */
    public final void animateProgress(int start, int end, int duration) {
        // A running animator is detached and cancelled first so its listeners stop updating the
        // bar; an idle one is simply replaced.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        // For example, start 20, end 100 and duration 300 count from 20 to 100 over 300 ms, moving
        // fast at first and slowing near the end.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(1, this));
        progressAnimator.addListener(new AnimationEndListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        emptyString();
    }
}
