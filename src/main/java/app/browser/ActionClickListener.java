/*
 * Dispatches clicks on the browser activity's controls to one branch of a switch on the index
 * fixed at construction. The branches hide or show native panels, switch orientation, navigate or
 * reload the active web view, open a camera screen, show a message, and store a key and value.
 * Each listener holds the shared WebBrowserActivity and reads or changes its views and fields
 * directly, so those views must exist before a click arrives. Embedded strings pass through this
 * class's decodeString first and then through EncodedStringDecoder.decodeString before use.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.main.R;

import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;
import app.boot.scanner.activity.CameraActivity;
import ttb8.r3ik.foqy.webbase.BaseWebView;
import compat.util.CompatUtils;
import config.AppConfig;
import core.ComponentRegistry;
import permission.PermissionUtils;
import app.webview.PrefsCache;
import app.webview.WebUtils;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 13 have their own case, and any other value,
     * negatives included, falls to default.
     */
    public final int index;
    /**
     * Activity whose views, web views and fields every branch reads or changes; it is held for the
     * listener's whole lifetime.
     */
    public final WebBrowserActivity activity;

    public ActionClickListener(WebBrowserActivity activity, int index) {
        this.index = index;
        this.activity = activity;
        tag();
    }

    // Constant marker; its result is never used
    public static String tag() {
        return "vjp9bc_2_q3bpwrln";
    }

    /**
     * Takes two strings and does nothing, so calls to it change no state and no value.
     */
    public static void ignore(String a, String b) {
        return;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                // Hides the native container; case 13 and the default branch make it visible
                // again.
                activity.nativeContainer.setVisibility(android.view.View.GONE);
                tag();
                break;
            case 1:
                // Cases 1 and 2 both enable confirm, disable cancel and reset ComponentRegistry;
                // only case 1 also hides the footer.
                activity.confirmButton.setEnabled(true);
                activity.cancelButton.setEnabled(false);
                // Dereferences AppConfig.INSTANCE, so a null instance throws here before the
                // registry is reset.
                AppConfig.INSTANCE.getClass();
                ComponentRegistry.reset();
                activity.footerView.setVisibility(android.view.View.GONE);
                tag();
                break;
            case 2:
                activity.confirmButton.setEnabled(true);
                activity.cancelButton.setEnabled(false);
                AppConfig.INSTANCE.getClass();
                ComponentRegistry.reset();
                tag();
                break;
            case 3:
                // Case 6 is the counterpart that forces portrait.
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                tag();
                break;
            case 4:
                // The branch depends only on whether activeWebView is a BaseWebView, but
                // navigation goes to x5WebView or systemWebView. A null activeWebView takes the else
                // branch and does nothing, because the null check fails.
                ViewGroup container = activity.activeWebView;
                if (container instanceof BaseWebView) {
                    if (container != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else {
                    if (container != null && activity.systemWebView.canGoBack())
                        activity.systemWebView.goBack();
                }
                tag();
                break;
            case 5:
                // Same dispatch as case 4, applied to forward navigation.
                container = activity.activeWebView;
                if (container instanceof BaseWebView) {
                    if (container != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else {
                    if (container != null && activity.systemWebView.canGoForward())
                        activity.systemWebView.goForward();
                }
                tag();
                break;
            case 6:
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tag();
                break;
            case 7:
                // A null activeWebView takes the else branch, so systemWebView is reloaded without a
                // null check.
                if (activity.activeWebView instanceof BaseWebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                tag();
                break;
            case 8:
                // Loads currentUrl again instead of calling reload, and does nothing while no
                // active web view is set.
                if (activity.activeWebView != null)
                    activity.loadUrl(activity.currentUrl);
                tag();
                break;
            case 9:
                activity.handleBackExit();
                tag();
                break;
            case 10:
                tag();
                // One-element permission array; the embedded text is unwrapped by this class's
                // decodeString and then by EncodedStringDecoder.
                String[] permissions = {EncodedStringDecoder.decodeString(ActionClickListener.decodeString("w7lhxJHun4hkxIlZOE81eElYRHVjZWN4SU5oYm1SeWIybGtMbkJsY20xcGMzTnBiMjR1UTBGTlJWSkJ3N25Ibk1TRFljTzh4SVU97p+IZMSJ7p+IYcST"))};
                // Runtime permission requests exist only from API 23, so older devices go straight
                // to the camera probe.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.hasPermissions(activity, permissions)) {
                        if (activity != null) {
                            if (!PermissionUtils.hasPermissions(activity, permissions)) {
                                // The request is asynchronous: the camera probe below runs at once
                                // and does not wait for the user's answer.
                                CompatUtils.requestPermissions(activity, permissions);
                            }
                        }
                    }
                }
                activity.getClass();
                // The camera counts as available unless opening it throws
                boolean cameraAvailable = false;
                Camera camera = null;
                try
                {
                    // Camera.open() returns null when the device has no back-facing camera, which
                    // is why the release below checks for null.
                    camera = Camera.open();
                    cameraAvailable = true;
                } catch(Exception e) {
                }
                if (cameraAvailable)
                {
                    // The probe camera is released at once; a camera still held here would block
                    // CameraActivity from opening it.
                    if (camera != null)
                        camera.release();
                }
                if (cameraAvailable)
                    activity.startActivity(new Intent(activity, CameraActivity.class));
                else
                    Toast.makeText(activity, activity.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
                tag();
                break;
            case 11:
                WebUtils.showMessage(activity, activity.getString(R.string.info_message));
                tag();
                break;
            case 12:
                // Hides the agreement panel, then stores one decoded key and value both in the
                // in-memory PrefsCache table and in a private SharedPreferences file.
                activity.agreementPanel.setVisibility(View.GONE);
                // Hashtable.put rejects null keys and values with NullPointerException.
                Hashtable<String, String> table = PrefsCache.entries;
                tag();
                Collections.emptySet();
                String key = EncodedStringDecoder.decodeString(ActionClickListener.decodeString("w7lmxIvun4hkxIlaTU82eEpYRHVjZWN4SU5vWVhOQlozSmxaV1JNWVhmRHVjZWN4SU5peDVqRWdRPT3un4hkxInHmGHEjQ=="));
                tag();
                ignore("x5rDusSN7p+IZMSJdHJ1Ze6fiGTEicO5ZsSP", "x5rDusSN7p+IZMSJdHJ1Ze6fiGTEicO5ZsSP");
                // The value passes through this class's decodeString only, while the key also
                // passes through EncodedStringDecoder.
                String value = ActionClickListener.decodeString("x5rDusSN7p+IZMSJdHJ1Ze6fiGTEicO5ZsSP");
                table.put(key, value);
                tag();
                Resources.getSystem();
                SharedPreferences.Editor editor = activity.getSharedPreferences(EncodedStringDecoder.decodeString(ActionClickListener.decodeString("xavHmsSP7p+IZMSJeDV4aHhJUER1Y2VjeElOamIyNW1hV2ZEdWNlY3hJUEZxOE81eElNPe6fiGTEicO6ZsSR")), Context.MODE_PRIVATE).edit();
                editor.putString(key, value);
                // commit writes synchronously on the click thread, so the entry is on disk before
                // loadHomeUrl and requestPermissions run.
                editor.commit();
                activity.loadHomeUrl();
                activity.requestPermissions();
                tag();
                break;
            case 13:
                activity.nativeContainer.setVisibility(View.VISIBLE);
                tag();
                Locale.getDefault();
                // Shows the native container and loads a decoded address into the embedded web
                // view; the default branch does the same with another address.
                activity.embeddedWebView.loadUrl(EncodedStringDecoder.decodeString(ActionClickListener.decodeString("7p+Ix5TEie6fiGTEiXc3ekhtTVNUdzduSG5NU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNKbGNHeGhZMlZtYkdGblgyeGhkM011YUhSdHc3bkhuTVNEeDVySG1zU1Tun4hkxIli7p+IxIs=")));
                tag();
                break;
            default:
                activity.nativeContainer.setVisibility(View.VISIBLE);
                tag();
                Looper.getMainLooper();
                activity.embeddedWebView.loadUrl(EncodedStringDecoder.decodeString(ActionClickListener.decodeString("x5rHlMST7p+IZMSJdzdsaHhJZkR1Y2VjeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmY0hKcGRtRjBaUzVvZEczRHVjZWN4SVB1bjRoaXhJYz3un4hkxInHmGHElQ==")));
                tag();
                break;
        }
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded
    public static String decodeString(String str) {
        String decodedString2;
        try {
            Thread.currentThread();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch then
            // returns the input unchanged.
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Collections.emptySet();
            // Bytes become text in the platform default charset, which is UTF-8 on Android.
            String decodedString = new String(decodedBytes);
            tag();
            ignore("\ue7c8d\u0109", "\ue7c8d\u0109");
            // Element 1 is the text between the first and second separator: decoded "x" SEP "y"
            // SEP "z" yields "y". With no separator the array has one element, [1] throws, and the
            // input is returned.
            decodedString2 = decodedString.split("\ue7c8d\u0109")[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        // Each replace works on the previous result: a backslash-quote becomes a quote, a literal
        // backslash-n becomes a newline, and a literal backslash-r is dropped rather than turned
        // into a carriage return.
        decodedString2 = decodedString2.replace("\\'", "'");
        Thread.currentThread();
        tag();
        ignore("\\n", "\\n");
        tag();
        TimeUnit.values();
        decodedString2 = decodedString2.replace("\\n", "\n");
        System.nanoTime();
        tag();
        TimeUnit.values();
        tag();
        ignore("", "");
        decodedString2 = decodedString2.replace("\\r", "");
        SystemClock.elapsedRealtime();
        tag();
        return decodedString2;
    }
}
