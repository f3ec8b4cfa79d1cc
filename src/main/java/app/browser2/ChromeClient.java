/*
 * Handles the browser engine's UI callbacks for a web view owned by a WebViewSetup2 host:
 * JavaScript alert and confirm boxes, geolocation prompts, fullscreen video, page progress and
 * title, permission requests and file choosers. Most callbacks read the host's context, views and
 * fields, then either show a MessageDialog whose buttons pass the engine's callback to a listener
 * object, or hand the callback to the WebBrowserActivity. Fullscreen video is tracked through
 * host.customView and host.customViewCallback. onShowCustomView fills both fields and attaches the
 * view to the window's decor view. onHideCustomView detaches the view, clears the field and
 * reports the view hidden, so the two calls must alternate in that order. Several paths cast
 * host.context to Activity or WebBrowserActivity and rely on it being one.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.MessageDialog;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.main.R;

import app.boot.EncodedStringDecoder;
import app.boot.BaseApplication;
import app.boot.WebBrowserActivity;
import config.AppConfig;
import app.webview.EventDispatcher;
import app.webview.AnalyticsEvent;
import app.task.TaskRunner;

public final class ChromeClient extends WebChromeClient {

    /**
     * Supplies the context, web view, progress bar and activity, plus the shared custom-view
     * fields that the callbacks read and write.
     */
    public final WebViewSetup2 host;

    public ChromeClient( WebViewSetup2 webViewSetup2) {
        host = webViewSetup2;
        new ArrayList<>();
		marker();
    }

	/**
	 * Defers to the base class, so new-window requests get the engine's default handling.
	 */
	@Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(view, isDialog, isUserGesture, message);
    }

    /**
     * Shows a dialog whose message is a decoded prefix, the host name of the page currently
     * loaded, and a decoded suffix. The engine's callback and origin go to
     * GeolocationPromptListener for the positive button, and GeolocationDenyListener handles the
     * negative one. Any exception, for example when the current URL cannot be parsed, is
     * swallowed, so no dialog appears and the callback is not answered here.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
		marker();
		logPair("","");
        String prefix = EncodedStringDecoder.decodeString(decodeString(""));

		try {
            MessageDialog messageDialog = new MessageDialog(host.context);
            messageDialog.title = host.context.getString( R.string.alert_title );
            StringBuilder html = new StringBuilder(prefix).append(new URL(host.webView.getUrl()).getHost());
            marker();
            logPair("", "");
            messageDialog.message = html.append(EncodedStringDecoder.decodeString(decodeString(""))).toString();
            marker();
            Collections.emptyList();
            messageDialog.positiveText = EncodedStringDecoder.decodeString(decodeString(""));
            messageDialog.positiveListener = new GeolocationPromptListener(this, callback, origin);
            marker();
            logPair("","");
            messageDialog.negativeText = EncodedStringDecoder.decodeString(decodeString(""));
            messageDialog.negativeListener = new GeolocationDenyListener(0, this);
            messageDialog.show();

		} catch (Exception ignored) {
        }

		marker();
    }

    
    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the host, so later calls return the same
        // view instance.
        if (host.loadingView == null) {
			LayoutInflater inflater = LayoutInflater.from(host.context);
            host.loadingView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        View t = host.loadingView;
        
        marker();
		return t;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The bar only finishes once the host's recorded progress is already at least 95 and the
        // new value is at least 40. For example, host.progress 96 with progress 50 animates 96 to
        // 100 over 100 ms. This method never updates host.progress itself.
        if (host.progress >= 95 && progress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        // The bar is hidden from 40 percent but the web view only appears from 60, so between 40
        // and 59 neither may be visible.
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
		super.onProgressChanged(view, progress);
		marker();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
		marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
		// The title is forwarded only when the host has an activity.
		WebBrowserActivity activity = host.activity;
		if (activity != null) {
			activity.showTitle(title);
		}
		marker();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
		marker();
    }

    /**
     * Posts an AnalyticsEvent and sets two BaseApplication flags to true before any view work,
     * then asks the activity for fullscreen.
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
		
		boolean lastState = BaseApplication.debugEnabled;
		AnalyticsEvent event = new AnalyticsEvent(332341);
		EventDispatcher.getInstance().post(event);
		BaseApplication.debugEnabled = true;
		BaseApplication.initialized = true;

		Context activityContext = host.context;
        if (activityContext instanceof WebBrowserActivity) {
            ((WebBrowserActivity) activityContext).setFullscreen(true);
        }
		// When custom views are allowed, the web view is hidden and the video view is added
		// full-size to the decor view. A second request while one is shown is refused with
		// onCustomViewHidden, and the early return also skips the popup step below.
		if (!AppConfig.customViewDisabled) {
            host.webView.setVisibility(View.GONE);

            if (host.customView != null) {
                callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);
                marker();
				return;
            }


            // A view can have only one parent, so addView would throw IllegalStateException if it
            // were not detached first.
            if ( view.getParent() != null ) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            host.customView = view;
            // Casts the context to Activity, so this path needs an Activity context, not just a
            // WebBrowserActivity check.
            ViewGroup decor = (ViewGroup) ((Activity)activityContext).getWindow().getDecorView();
            decor.addView(host.customView, parentLayoutParams);

            host.customViewCallback = callback;


        } else {
            // With custom views disabled, the engine is told at once that the view is hidden.
            callback.onCustomViewHidden();
        }

        // Shows the activity's menu popup below the anchor view and hands it to a PopupAutoDismiss
        // that is started right away.
        if (AppConfig.popupEnabled) {
            PopupWindow pm = ((WebBrowserActivity)activityContext).menuPopup;
            View anchor = ((WebBrowserActivity)activityContext).findViewById(R.id.popup_anchor);
            pm.showAsDropDown(anchor);
            PopupAutoDismiss dismissTask = new PopupAutoDismiss(pm);
            dismissTask.start();
        }
		
		super.onShowCustomView(view, callback);
        marker();
		
	}

    /**
     * Does nothing if no custom view is shown. Otherwise it sets orientation to landscape when
     * AppConfig.orientation equals the decoded constant, and to portrait in every other case.
     */
    @Override
    public void onHideCustomView() {
        if (!AppConfig.customViewDisabled) {
            if (host.customView == null) {
                marker();
				return;
            }
			
			Context activityContext = host.context;
			String orientation = AppConfig.orientation;
			marker();
			Locale.getDefault();
            ((Activity)activityContext).setRequestedOrientation(
					!orientation.equals(decodeString("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
            host.customView.setVisibility(View.GONE);

			ViewGroup decor = (ViewGroup) ((Activity)activityContext).getWindow().getDecorView();
            // The field is cleared before the callback runs, so a later onShowCustomView is not
            // refused. customViewCallback is assumed set because onShowCustomView assigns it
            // together with customView.
            decor.removeView(host.customView);
            host.customView = null;
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
			
			if (activityContext instanceof WebBrowserActivity) {
				// Fullscreen returns to the configured default rather than simply being turned
				// off.
				boolean toFullscreen = AppConfig.defaultFullscreen;
				((WebBrowserActivity)activityContext).setFullscreen(toFullscreen);
            }
        }
        
        marker();
    }
    
    /**
     * The request is answered inside a TaskRunner with code 11, posted to the UI thread.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest r) {
		Context c = host.context;
		((Activity)c).runOnUiThread( new TaskRunner(this, 11, r));
		marker();
    }
	
	/**
	 * Returning true tells the engine this method handles the alert, so the JsResult must be
	 * settled by JsResultListener codes 1 or 0. If building or showing the dialog fails,
	 * result.cancel() keeps the page from waiting forever.
	 */
	@Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        try {
            Context context = host.context;
            MessageDialog md = new MessageDialog(context);
			md.title = context.getString(R.string.alert_title);
            md.message = message;
            md.positiveText = context.getString(R.string.button_positive);
            md.positiveListener = new JsResultListener(result, 1);
            md.negativeText = context.getString(R.string.button_negative);
            md.negativeListener = new JsResultListener(result, 0);
            md.show();
        } catch (Exception e) {
            result.cancel();
        }
        
		return true;
    }
    
    /**
     * Same dialog shape as the alert, using the confirm title and JsResultListener codes 3 for the
     * positive button and 2 for the negative one.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        Context context = host.context;
        MessageDialog md = new MessageDialog(context);
		md.title = context.getString(R.string.confirm_title);
        md.message = message;
        md.positiveText = context.getString(R.string.button_positive);
        md.positiveListener = new JsResultListener(result, 3);
        md.negativeText = context.getString(R.string.button_negative);
        md.negativeListener = new JsResultListener(result, 2);
        md.show();
        
		return true;
    }
	
	/**
	 * The callback is stored on the activity, which delivers the chosen files later. Returning
	 * true tells the engine the app now owns that callback.
	 */
	@Override
    public boolean onShowFileChooser( WebView webView , ValueCallback<Uri[]> valueCallback , FileChooserParams fileChooserParams ) {
		Context context = host.context;
        WebBrowserActivity activity = (WebBrowserActivity) context;
        activity.x5FileCallbackArray = valueCallback;

        activity.showFileChooser();
        return true;
    }
	
	/**
	 * Single-Uri variant; its callback goes to a separate field, x5FileCallback, before the same
	 * chooser opens.
	 */
	@Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureType) {
		Context context = host.context;
        WebBrowserActivity activity = (WebBrowserActivity) context;
        activity.x5FileCallback = uploadMsg;
        activity.showFileChooser();
		marker();
    }
	
	//Decoder
	public static String marker() {
		return "";
	}
	public static void logPair(String base64, String md) {}
    /**
     * Base64-decodes the input with the platform default charset, keeps the second field of a
     * split and applies string replacements. If decoding or the split throws, the input is
     * returned unchanged.
     */
    public static String decodeString(String base64) {
		String tempResult;

        try {
            Looper.getMainLooper();
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
			Parcel.obtain();
            String t = new String(data);
			marker();
			SystemClock.elapsedRealtime();
			t = t.split("")[1];
			tempResult = t;
        } catch (Exception ignored) {
			marker();
			return base64;
		}

		SystemClock.uptimeMillis();
		marker();
		logPair("\\'", "\\'");
		marker();
		logPair("'", "'");
		tempResult = tempResult.replace("\\'", "'");
		System.currentTimeMillis();
		marker();
		logPair("", "");
		marker();
		tempResult = tempResult.replace("", "\n");
		Executors.defaultThreadFactory();
		marker();
		Thread.yield();
		marker();
		logPair("", "");
		tempResult = tempResult.replace("", "");
		marker();
        return tempResult;
    }
	
}
