/*
 * Holds thin static wrappers over Android APIs from API level 23 onward: build version fields,
 * runtime permission checks and requests, StaticLayout text direction, ThemedSpinnerAdapter casts,
 * the active network, accessibility actions and WebResourceError fields. Each wrapper body is a
 * single platform call or field read, and none checks Build.VERSION.SDK_INT itself, so callers
 * must do that first, as ActionClickListener does before requestPermissions. decodeString is a
 * separate helper that unwraps an embedded string by splitting on its own separator.
 */
package compat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import java.util.concurrent.Executors;

import app.boot.WebBrowserActivity;

/**
 * Abstract with only static members, so it is used through the class and never instantiated.
 */
public abstract class CompatUtils {

    // Constant marker; its result is never used
    public static String tag() {
        return "ir6ovndjwpizgovb3u5swk7r6uejg0zz9rb9";
    }

    public static void ignore(String a, String b) {
        return;
    }

    /**
     * PREVIEW_SDK_INT is 0 on release builds and positive only on preview builds.
     */
    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }

    /**
     * Returns the security patch level string reported by the build.
     */
    public static String getSecurityPatch() {
        String value = Build.VERSION.SECURITY_PATCH;
        tag();
        return value;
    }

    public static String getBaseOs() {
        String value = Build.VERSION.BASE_OS;
        tag();
        return value;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given permission in
     * any Context.
     */
    public static int checkContextPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(WebBrowserActivity activity, String[] permissions) {
        // The request code is fixed at 100, so the activity's onRequestPermissionsResult must
        // match 100 to find this result; the call returns at once and the answer arrives later.
        activity.requestPermissions(permissions, 100);
        tag();
    }

    /**
     * Same check as checkContextPermission, typed to the browser activity.
     */
    public static int checkActivityPermission(WebBrowserActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic direction) {
        builder.setTextDirection(direction);
        tag();
    }

    public static boolean isThemedSpinnerAdapter(Object object) {
        return object instanceof ThemedSpinnerAdapter;
    }

    /**
     * The cast throws ClassCastException for any other type, so callers test with
     * isThemedSpinnerAdapter first.
     */
    public static ThemedSpinnerAdapter asThemedSpinnerAdapter(Object object) {
        ThemedSpinnerAdapter adapter = (ThemedSpinnerAdapter) object;
        tag();
        return adapter;
    }

    public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
        // Returns null when no default network is active.
        Network network = connectivityManager.getActiveNetwork();
        tag();
        return network;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
        // Each accessibility getter returns the shared platform constant, so every call hands back
        // the same instance.
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
        tag();
        return action;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
        AccessibilityNodeInfo.AccessibilityAction action = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
        tag();
        return action;
    }

    /**
     * Returns one of the WebViewClient ERROR_ codes for the failed resource load.
     */
    public static int getWebErrorCode(WebResourceError error) {
        return error.getErrorCode();
    }

    public static CharSequence getWebErrorDescription(WebResourceError error) {
        CharSequence description = error.getDescription();
        tag();
        return description;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded
    public static String decodeString(String str) {
        String decodedString2;
        try {
            SystemClock.elapsedRealtime();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            Thread.currentThread();
            String decodedString = new String(decodedBytes);
            tag();
            // Element 1 is the text between the first and second separator; a missing separator
            // makes [1] throw, and the input is returned unchanged.
            decodedString2 = decodedString.split("c\u01d4\u0111")[1];
        } catch (Exception e) {
            tag();
            return str;
        }
        Looper.getMainLooper();
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        // Unescapes in sequence: backslash-quote to quote, literal backslash-n to newline, literal
        // backslash-r dropped.
        decodedString2 = decodedString2.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        Thread.yield();
        decodedString2 = decodedString2.replace("\\n", "\n");
        tag();
        Parcel.obtain();
        tag();
        Executors.defaultThreadFactory();
        decodedString2 = decodedString2.replace("\\r", "");
        Parcel.obtain();
        tag();
        return decodedString2;
    }
}
