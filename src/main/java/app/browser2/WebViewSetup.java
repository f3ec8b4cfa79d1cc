/*
 * Configures a TouchWebView for the WebBrowserActivity and holds state that its clients share: the
 * progress bar, progress animator, custom view and callback, and loading view. The constructor
 * creates a BrowserWebClient2 and a BrowserChromeClient around this object and registers a
 * JsBridge under a decoded name. It then loads the text zoom from shared preferences, applies web
 * settings and storage directories, and styles the progress bar. The clients are attached to the
 * web view only at the end of the constructor. animateProgress drives the progress bar, replacing
 * any animation still running.
 */
package app.browser2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.PixelHelper;

import app.boot.EncodedStringDecoder;
import app.boot.BaseApplication;
import app.boot.WebBrowserActivity;
import ttb8.r3ik.foqy.webview.TouchWebView;

import config.AppConfig;
import app.browser.BrowserWebClient2;

public final class WebViewSetup {

    public final WebBrowserActivity activity;
    public final TouchWebView webView;
    public WebSettings settings;
    public final ProgressBar progressBar;
    public final Context context;
    /**
     * Only the latest animator is kept; animateProgress cancels a running one before replacing it.
     */
    public ValueAnimator progressAnimator;
    public View customView;
    /**
     * Set and cleared by the chrome client around fullscreen video, always together with
     * customView.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;

	/**
	 * Starts at 0 and is not changed in this class.
	 */
	public int progress = 0;
   
	//Decoder
	public static String marker() {
		return "u43ufomvr931mu2kt";
	}
	public static void logPair(String base64, String md) {}
    /**
     * Same decoding as the other decoders, splitting on the separator literal on the split line
     * and returning the input unchanged on any exception.
     */
    public static String decodeString(String base64) {
		String tempResult;

        try {
            String t = new String(Base64.decode( base64, Base64.DEFAULT ));
			marker();
			logPair("ǖeĉ","ǖeĉ");
			t = t.split("ǖeĉ")[1];
			System.currentTimeMillis();
			tempResult = t;
		} catch (Exception ignored) {
			marker();
			return base64;
		}

		TimeUnit.values();
		marker();
		Locale.getDefault();
		marker();
		SystemClock.elapsedRealtime();
		tempResult = tempResult.replace("\\'", "'");
		Resources.getSystem();
		marker();
		logPair("\\n", "\\n");
		marker();
		Executors.defaultThreadFactory();
		tempResult = tempResult.replace("\\n", "\n");
		marker();
		Collections.emptyList();
		marker();
		logPair("", "");
		tempResult = tempResult.replace("\\r", "");	
		Runtime.getRuntime();
		marker();
		return tempResult;
    }
   
    /**
     * The activity and context parameters are both WebBrowserActivity instances.
     */
    public WebViewSetup(WebBrowserActivity activity, TouchWebView webView, ProgressBar progressBar, WebBrowserActivity context) {
        new ArrayList<>();
        // Both clients receive this before its final fields are assigned, so any use of those
        // fields inside their constructors would see null.
        BrowserWebClient2 client = new BrowserWebClient2(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);

        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        settings = webView.getSettings();

		JsBridge bridge = new JsBridge(this);
		Runtime.getRuntime();
		marker();
        webView.addJavascriptInterface(bridge, EncodedStringDecoder.decodeString(decodeString("ZWXEiceWZcSJWXNPNnhJUER1Y2VjeElOcVlYWmhYMjlpYXNPNXg1ekVnMlBIbU1TRMeWZcSJx5bDucSL")));
		
		settings.setBlockNetworkImage(false);
		
		// Throws if the application context has not been set, since preferences are opened from
		// it.
		if (BaseApplication.appContext == null) throw new IllegalStateException();
		int textZoom = PixelHelper.textZoom;

		marker();
		logPair("spn", "spn");
		// Preferences are opened lazily under "spn" in multi-process mode and cached in AppConfig
		// for reuse.
		if (AppConfig.preferences == null) {
			AppConfig.preferences = BaseApplication.appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
		}

		marker();
		logPair("ts", "ts");
		// The stored "ts" value defaults to the current PixelHelper.textZoom. Anything below 50 is
		// reset to 100 and written back with a synchronous commit; for example, a stored 30
		// becomes 100 and is saved.
		PixelHelper.textZoom = AppConfig.preferences.getInt("ts", textZoom);
		if (PixelHelper.textZoom < 50) {
			PixelHelper.textZoom = 100;
			if (BaseApplication.appContext == null) throw new IllegalStateException();
			if (AppConfig.preferences == null) {
				AppConfig.preferences = BaseApplication.appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
			}

			SharedPreferences.Editor editor = AppConfig.preferences.edit();
			editor.putInt("ts", PixelHelper.textZoom).commit();
		}
		// textZoom
		settings.setTextZoom(PixelHelper.textZoom);
		
		WebSettings sec = webView.getSettings();
        sec.setJavaScriptEnabled(true);
        sec.setJavaScriptCanOpenWindowsAutomatically(true);
		sec.setAllowFileAccess(true);
		sec.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				sec.setSupportZoom(false);
		sec.setBuiltInZoomControls(false);
		sec.setDisplayZoomControls(false);
		sec.setUseWideViewPort(true);
		sec.setSupportMultipleWindows(false);
		sec.setLoadWithOverviewMode(true);

		String userAgent = AppConfig.userAgent;
		marker();
		logPair("", "");
		// The configured user agent is applied only when it is not the empty string.
		if (!"".equals(userAgent)) {
			sec.setUserAgentString(AppConfig.userAgent);
		}

		webView.getContext();
		sec.setCacheMode(WebSettings.LOAD_DEFAULT);
		sec.setDatabaseEnabled(true);
		sec.setDomStorageEnabled(true);
		sec.setGeolocationEnabled(true);
		sec.setPluginState(WebSettings.PluginState.ON_DEMAND);

		Context appCtx = webView.getContext().getApplicationContext();
		marker();
		Executors.defaultThreadFactory();
		// Two private directories are created with getDir under decoded names. Mode 4 on the
		// second call is the value of MODE_MULTI_PROCESS, so both use the same mode.
		File appCacheDir = appCtx.getDir(EncodedStringDecoder.decodeString(decodeString("7p+Iw7rEi8eWZcSJWldIRWhjTzV4NXpFZzJOaFkyaGx3N25Ibk1TRHc3ekZxOFNGx5ZlxIlmx5TEjQ==")), Context.MODE_MULTI_PROCESS);
		String appCachePath = appCacheDir.getPath();

		Context appContext = webView.getContext();
		marker();
		Resources.getSystem();
		File dbDir = appContext.getDir(EncodedStringDecoder.decodeString(decodeString("w7pkxI3HlmXEiVpXWEVoOE81eDV6RWcyUmhkR0ZpWVhObHc3bkhuTVNEWThlVXhJYz3HlmXEicO67p+IxI8=")), 4);
		String dbPath = dbDir.getPath();

		// Only the second directory's path is given to the settings, as the database path.
		sec.setDatabasePath(dbPath);
		// HTTPS pages will not load HTTP subresources under this mode.
		sec.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		sec.setLoadsImagesAutomatically(true);
		sec.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
        webView.setEnabled(true);

        // Focus is requested in several forms so touch and key input reach the page straight away.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Negative horizontal padding stretches the bar slightly past its bounds.
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached only after every setting above, so no callback runs against a
        // half-configured view.
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
		marker();
    }
	
	/**
	 * Animates from progress to max over duration milliseconds with deceleration. A running
	 * animator loses its update listeners first, so it sends no further values after cancel. Its
	 * end listener still runs, because cancel notifies the animator's listeners.
	 */
	public final void animateProgress(int progress, int max, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        
        progressAnimator = ValueAnimator.ofInt( progress,max);
		progressAnimator.addUpdateListener( new AnimationUpdateListener(0, this));
        progressAnimator.addListener( new AnimationEndListener(0, this) );
        progressAnimator.setDuration( duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
		marker();
	}

}
