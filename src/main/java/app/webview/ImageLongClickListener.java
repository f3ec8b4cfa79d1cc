/*
 * Handles long presses on the X5 web view: once the host activity confirms storage permission, it
 * asks the view what was hit. For an image or a linked image it opens a four-option single-choice
 * dialog, and clicks on that dialog go to an ImageMenuListener built from this listener and the
 * hit result. A static helper Base64-decodes text, keeps the second piece between fixed separators
 * and unescapes quotes and line breaks.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.Executors;

import com.webbrowser.R;

import app.boot.WebBrowserActivity;
import ttb8.r3ik.foqy.webview.SwipeWebView;
import config.AppConfig;

/**
 * Long click listener for the X5 {@link WebView} that shows a choice dialog for long-pressed images.
 *
 */
public final class ImageLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	/**
	 * Takes the concrete browser activity and swipe view but stores them under their base types;
	 * onLongClick casts the activity back, so it must stay a WebBrowserActivity.
	 */
	public ImageLongClickListener(WebBrowserActivity activity, SwipeWebView webView) {
		this.activity = activity;
		this.webView = webView;
		placeholder();
	}
	
	/**
	 * Returns the input unchanged when it is not valid Base64 or the decoded text has no
	 * separator, because parts[1] then throws; decoded text of X, separator, abc yields abc.
	 */
	public static String decodeRecords(String str) {
		String part;
		try {
			Looper.getMainLooper();
			byte[] bytes = Base64.decode(str, Base64.DEFAULT);
			ViewConfiguration.getLongPressTimeout();
			String decoded = new String(bytes);
			placeholder();
			logEntry("e\u01da\u0105", "e\u01da\u0105");
			String[] parts = decoded.split("e\u01da\u0105");
			Executors.defaultThreadFactory();
			part = parts[1];
		}catch(Exception ex) {
			placeholder();
			return str;
		}
		ViewConfiguration.getLongPressTimeout();
		placeholder();
		logEntry("\\'", "\\'");
		placeholder();
		logEntry("'", "'");
		// Unescapes in order: backslash-quote becomes a quote, a literal backslash-n becomes a
		// newline and a literal backslash-r is dropped, so a\nb ends as two lines.
		String unescaped = part.replace("\\'", "'");
		placeholder();
		logEntry("\\n", "\\n");
		placeholder();
		Collections.emptySet();
		String withBreaks = unescaped.replace("\\n", "\n");
		SystemClock.uptimeMillis();
		placeholder();
		logEntry("\\r", "\\r");
		placeholder();
		String result = withBreaks.replace("\\r", "");
		placeholder();
		return result;
	}
	
	public static String placeholder() {
		return "pi5lfzhuxudo7g3geo2a943b9";
	}
	
	public static void logEntry(String value, String other) {
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so the view's default handling still
		// runs when permission is missing.
		if(!((WebBrowserActivity)activity).checkStoragePermission())
		   return false;

		WebView.HitTestResult result = webView.getHitTestResult();
		// SRC_IMAGE_ANCHOR_TYPE covers an image wrapped in a link, so both plain and linked images
		// get the menu.
		if ((result.getType() == WebView.HitTestResult.IMAGE_TYPE)
				|| (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			
			// With the menu turned off, image presses are still consumed, so no default handling
			// runs for them.
			if(!AppConfig.menuEnabled) return true;
			
			AppConfig.prepareMenu(activity);
			
			String[] imageMenuOptions = new String[]{
					activity.getString(R.string.hit_option_first), activity.getString(R.string.hit_option_second), activity.getString(R.string.hit_option_third), activity.getString(R.string.hit_option_fourth)
			};
			// Index 0 starts checked, and the menu listener gets the hit result so it can act on
			// the pressed image.
			AlertDialog.Builder menuDialog =
				new AlertDialog.Builder(activity)
					.setSingleChoiceItems(imageMenuOptions, 0, new ImageMenuListener(this, result));
			
			AlertDialog dialog = menuDialog.create();
			dialog.setCancelable(true);
			dialog.setTitle(activity.getString(R.string.hit_menu_title));
			dialog.show();
			
			return true;
		}
		return false;
	}
}
