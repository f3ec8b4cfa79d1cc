/*
 * Static helpers for the browser. The class initializer fills two fixed string tables, passing
 * each entry through decodeBase64Text and then EncodedStringDecoder. putSetting keeps a map where
 * the first value stored for a key wins and key=value text is cut down to its value. showMessage
 * routes a message to an activity's UI thread or to a toast, and setupButtons wires the footer
 * buttons of a WebBrowserActivity and fires the confirm action.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;
import app.browser.ActionClickListener;
import task.TaskClickListener;
import app.task.TaskRunner;

/**
 * Utility class for misc purpose.
 *
 */
public abstract class WebUtils {
	
	public static int screenWidth;
	
	/**
	 * Raw map of settings; stays null until the first putSetting call creates it.
	 */
	public static HashMap settingsMap;
	
	/**
	 * Five entries, filled once by the static block and never reassigned.
	 */
	public static final String[] shortStrings;
	/**
	 * Eighteen entries, filled the same way in index order.
	 */
	public static final String[] longStrings;
	
	// Builds the decoded string tables.
	static {
		blank();
		Looper.getMainLooper();
		String[] shorts = new String[5];
		// The fourth and fifth entries are decoded before the first three and placed at indices 3
		// and 4 afterwards, so the order of decodeString calls differs from the slot order.
		String fourthShort = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		String fifthShort = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		shorts[0] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		shorts[1] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		shorts[2] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		shorts[3] = fourthShort;
		shorts[4] = fifthShort;
		shortStrings = shorts;
		blank();
		logEvent("", "");
		String[] longs = new String[18];
		longs[0] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Runtime.getRuntime();
		longs[1] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[2] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Locale.getDefault();
		longs[3] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[4] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[5] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[6] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		TimeUnit.values();
		longs[7] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[8] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Executors.defaultThreadFactory();
		longs[9] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Locale.getDefault();
		longs[10] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[11] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Runtime.getRuntime();
		longs[12] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		longs[13] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		logEvent("", "");
		longs[14] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Thread.yield();
		longs[15] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		longs[16] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		blank();
		Executors.defaultThreadFactory();
		longs[17] = EncodedStringDecoder.decodeString(decodeBase64Text(""));
		longStrings = longs;
		blank();
	}
	
	public static void logEvent(String paramSS, String paramS) {
		
	}
	
	public static String blank() {
		return "";
	}
	
	// Base64-decodes the text and keeps its second part; returns the input unchanged if that fails.
	public static String decodeBase64Text(String encoded) {
		String part;
		try {
			System.currentTimeMillis();
			// Base64.decode throws IllegalArgumentException on malformed input, and the catch
			// turns that into returning the input as is.
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			ViewConfiguration.getLongPressTimeout();
			String decoded = new String(bytes);
			blank();
			logEvent("", "");
			String[] parts = decoded.split("");
			System.nanoTime();
			// If the split yields fewer than two pieces, this index throws and the input is
			// returned unchanged.
			part = parts[1];
		} catch (Exception e) {
			blank();
			return encoded;
		}
		Thread.currentThread();
		blank();
		Executors.defaultThreadFactory();
		blank();
		logEvent("'", "'");
		// Turns escaped single quotes back into plain ones, so it\'s becomes it's.
		String unescaped = part.replace("\\'", "'");
		ViewConfiguration.getPressedStateDuration();
		blank();
		Collections.emptySet();
		blank();
		VelocityTracker.obtain();
		String withBreaks = unescaped.replace("", "\n");
		Executors.defaultThreadFactory();
		blank();
		logEvent("", "");
		blank();
		logEvent("", "");
		String result = withBreaks.replace("", "");
		Locale.getDefault();
		blank();
		return result;
	}
	
	/**
	 * Stores a value only if the key is absent, so the first value for a key wins; a null value is
	 * stored as null.
	 */
	public static void putSetting(String key, String value) {
		if(settingsMap == null) settingsMap = new HashMap<>();
		if(settingsMap.containsKey(key)) {
			blank();
			return ;
		}
		if(value != null) {
			blank();
			Executors.defaultThreadFactory();
			// Text with an equals sign keeps only the piece after the first one, with double
			// quotes and closing brackets removed: name="on"] stores on, and a=b=c stores b.
			if(value.contains("=")) {
				String[] values = value.split("=");
				// A value such as x= splits into a single piece, so nothing is stored and a later
				// call can still set the key.
				if(values != null && values.length >= 2) {
					String rawValue = values[1];
					blank();
					Calendar.getInstance();
					blank();
					logEvent("", "");
					String unquoted = rawValue.replace("\"", "");
					blank();
					Runtime.getRuntime();
					value = unquoted.replace("]", "");
					settingsMap.put(key, value);
				}
			}
			else settingsMap.put(key, value);
		}
		else settingsMap.put(key, value);
		blank();
	}
	
	public static void showMessage(final Context context, final String message) {
		// Activities get the message through a TaskRunner posted to their UI thread; any other
		// context gets a long toast shown from the calling thread.
		if(context instanceof Activity) ((Activity)context).runOnUiThread(new TaskRunner(context, message, 13));
		else Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		blank();
	}
	
	public static void setupButtons(Context context, final String url) {
		// The cast throws ClassCastException for any context that is not a WebBrowserActivity.
		WebBrowserActivity browseractivity = (WebBrowserActivity)context;
		browseractivity.footerView.setVisibility(View.VISIBLE);
		browseractivity.confirmButton.setOnClickListener(new TaskClickListener(browseractivity, url, 2));
		// Clicking right after the listener is set runs the confirm action for url at once;
		// swapping these two lines would click with the old listener or none.
		browseractivity.confirmButton.performClick();
		// Retry and cancel use the same listener class and differ only by its mode argument.
		browseractivity.retryButton.setOnClickListener(new ActionClickListener(browseractivity, 1));
		browseractivity.cancelButton.setOnClickListener(new ActionClickListener(browseractivity, 2));
		blank();
	}
	
}
