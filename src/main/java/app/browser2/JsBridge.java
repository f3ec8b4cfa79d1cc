/*
 * Exposes methods to page JavaScript for a WebViewSetup host, which registers it with
 * addJavascriptInterface. These methods run on the web view's JavaScript bridge thread rather than
 * the UI thread. For that reason down posts its FileDownloadTask through runOnUiThread. getSource
 * compares a page-supplied string with two decoded constants and may change
 * BaseApplication.debugEnabled, and decodeField turns the Base64 constants back into text.
 */
package app.browser2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.boot.BaseApplication;
import app.boot.WebBrowserActivity;

public final class JsBridge {

	public final WebViewSetup host;
	
	public JsBridge( WebViewSetup webViewSetup ) {
		host = webViewSetup;
		token();
	}
	
	@JavascriptInterface
	public void openImage(String url) {
		token();
		
		return;
	}
	
	/**
	 * Casts the host context to WebBrowserActivity. The task takes filename before urlData, the
	 * reverse of this method's parameter order, plus code 0.
	 */
	@JavascriptInterface
	public void down(String urlData, String filename) {
		Context context = host.context;
		((WebBrowserActivity) context).runOnUiThread(
			new FileDownloadTask(context, filename, urlData, 0));
		token();
		return;
	}
	
	@JavascriptInterface
	public void getSource(final String value) {
		token();
		String tbsEncrypted = "x5run4jEk2NjxJF0cnVlY2PEkWbHlMST";
		trace(tbsEncrypted, tbsEncrypted);
		
		String resRun = decodeField(tbsEncrypted);
		if(resRun.equals(value)){
			BaseApplication.debugEnabled = resRun.equals(value);
		}else{
			token();
			tbsEncrypted = "x5zHmsSVY2PEkWZhbHNlY2PEkceYx5rEgQ==";
			trace(tbsEncrypted, tbsEncrypted);
			
			String resFalse = decodeField(tbsEncrypted);
			if(resFalse.equals(value)){
				BaseApplication.debugEnabled = resRun.equals(value);
			}
		}
		
		token();
	}
	
	public static String token(){
		return "o_6w63_nb0v47ic7g78g_c2ah4ri4795is__nspbnm";
	}

	//Decoder
	public static void trace(String base64, String md){}

	// Decodes Base64, keeps the part after the separator and unescapes quotes and line breaks
    public static String decodeField(String base64Field) {
		// A separator that is missing makes parts[1] throw, and that, like invalid Base64, returns
		// the input unchanged.
		String t;

        try {
			Thread.currentThread();
			byte[] data = Base64.decode( base64Field, Base64.DEFAULT );
			Collections.emptySet();
			String result = new String(data);
			token();
			Calendar.getInstance();
			String[] parts = result.split("cc\u0111");
			Parcel.obtain();
			t = parts[1];
		} catch (Exception ignored) {
			token();
			return base64Field;
		}

		Executors.defaultThreadFactory();
		token();
		trace("\\'", "\\'");
		token();
		VelocityTracker.obtain();
		// Replaces escaped quotes first, then turns literal backslash-n sequences into newlines
		// and drops literal backslash-r sequences.
		t = t.replace( "\\'", "'");
		token();
		token();
		ViewConfiguration.getLongPressTimeout();
		t = t.replace( "\\n", "\n");
		Resources.getSystem();
		token();
		Looper.getMainLooper();
		token();
		trace("", "");
		t = t.replace( "\\r", "");
		Collections.emptySet();
		token();
        return t;
    }
	
}
