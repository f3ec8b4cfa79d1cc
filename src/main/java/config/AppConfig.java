package config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.PopupWindow;

import java.io.FileOutputStream;
import java.io.IOException;

import app.boot.WebBrowserActivity;

/** The app's settings, one field each, with their plain defaults. */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    // true: the X5 engine (SwipeWebView); false: the system WebView (TouchWebView)
    public static boolean useX5 = true;
    public static String homeUrl = "https://www.example.com/";
    // Comma-separated parts of the URLs that stay in the app; empty keeps every web URL.
    public static String inAppUrls = "";
    public static String pageFinishedScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean extraScriptEnabled = false;
    public static String statusBarColor = "";
    public static boolean customViewDisabled = false;
    public static boolean popupEnabled = false;
    public static boolean defaultFullscreen = false;
    public static String orientation = "";
    public static String userAgent = "";
    public static boolean panelLocked = false;
    public static boolean menuEnabled = true;
    public static SharedPreferences preferences;

    // Closes the browser's popup so that the long-press menu is the only window on top.
    public static void prepareMenu(Activity activity) {
        PopupWindow popup = ((WebBrowserActivity) activity).menuPopup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static void writeFile(String base64, String path) throws IOException {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
