/*
 * Opens a four-choice menu when an image in the system WebView is long-pressed, and hands the
 * chosen index and the hit-test result to SystemImageMenuListener. The listener only acts after
 * the browser activity's storage check passes. It also offers a static text unpacker,
 * decodeRecords. That method Base64-decodes its input and keeps the second field. It then
 * unescapes quotes and line breaks, and returns the input unchanged when any step throws.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.webbrowser.R;

import app.boot.WebBrowserActivity;
import ttb8.r3ik.foqy.webview.TouchWebView;
import config.AppConfig;

/**
 * Long click listener for the system {@link WebView} that shows a choice dialog for long-pressed images.
 *
 */
public final class SystemImageLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	public SystemImageLongClickListener(WebBrowserActivity activity, TouchWebView webView) {
		this.activity = activity;
		this.webView = webView;
		placeholder();
	}
	
	public static void logEntry(String value, String jhi) {
	}
	
	public static String placeholder() {
		return "v98eb49ia2e92ogfvtwkaydm18do77ons3puum7uv";
	}
	
	/**
	 * If the Base64 is malformed or the decoded text holds no separator, decoding or parts[1]
	 * throws and the original string comes back. After splitting, the second field has escaped
	 * quotes restored and each literal backslash-n turned into a newline, and each literal
	 * backslash-r is dropped. For example, a field reading a\nb\r becomes "a", a line break, then
	 * "b".
	 */
	public static String decodeRecords(String str) {
		String part;
		try {
			TimeUnit.values();
			byte[] bytest = Base64.decode(str, Base64.DEFAULT);
			String decoded = new String(bytest);
			placeholder();
			TimeUnit.values();
			String[] parts = decoded.split("\ue7c8\u01dc\u0107");
			Parcel.obtain();
			part = parts[1];
		}catch(Exception ex) {
			placeholder();
			return str;
		}
		ViewConfiguration.getPressedStateDuration();
		placeholder();
		placeholder();
		Calendar.getInstance();
		String unescaped = part.replace("\\'", "'");
		Collections.emptyList();
		placeholder();
		logEntry("\\n", "\\n");
		placeholder();
		logEntry("\n", "\n");
		String withBreaks = unescaped.replace("\\n", "\n");
		SystemClock.uptimeMillis();
		placeholder();
		Collections.emptySet();
		placeholder();
		Locale.getDefault();
		String result = withBreaks.replace("\\r", "");
		placeholder();
		return result;
	}

	@Override
	public boolean onLongClick(View v) {
		// Without storage permission the press is not consumed, so the WebView handles it as
		// usual.
		if(!((WebBrowserActivity)activity).checkStoragePermission())
		   return false;
		
		WebView.HitTestResult result = webView.getHitTestResult();
		
		// Plain images and images inside links both open the menu; any other hit type falls
		// through to false.
		if ((result.getType() == WebView.HitTestResult.IMAGE_TYPE)
				|| (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {

			// With the menu switched off an image press is still consumed, so nothing else reacts
			// to it.
			if(!AppConfig.menuEnabled) return true;
			
			AppConfig.prepareMenu(activity);
			
			// The order of these four strings is the index that SystemImageMenuListener switches
			// on.
			String[] imageMenuOptions = new String[]{
					activity.getString(R.string.hit_option_first), activity.getString(R.string.hit_option_second),activity.getString(R.string.hit_option_third),activity.getString(R.string.hit_option_fourth)
			};
			AlertDialog.Builder menuDialog =
				new AlertDialog.Builder(activity)
					.setSingleChoiceItems(imageMenuOptions, 0, new SystemImageMenuListener(this, result));
			
			AlertDialog dialog = menuDialog.create();
			dialog.setCancelable(true);
			dialog.setTitle(activity.getString(R.string.hit_menu_title));
			dialog.show();
			
			return true;
		}
		return false;
	}
}
