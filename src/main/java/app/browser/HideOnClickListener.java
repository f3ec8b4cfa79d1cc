/*
 * Handles taps that hide a browser activity's agreement panel and load its home URL. The action
 * depends on a global lock flag and a home-page flag fixed when the listener is built. Mode 0 and
 * every other mode value run the same check and action. Also holds the decode-and-unescape helper
 * used by the other browser classes.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.boot.WebBrowserActivity;
import config.AppConfig;

public final class HideOnClickListener implements View.OnClickListener {
    public final int mode;
    public final boolean isHomePage;
    public final WebBrowserActivity activity;

    /**
     * All three values are fixed at construction. The same activity can have several listeners
     * that differ only in isHomePage or mode.
     */
    public HideOnClickListener(WebBrowserActivity activity, boolean isHomePage, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.isHomePage = isHomePage;
        fixedIdentifier();
    }

    public static void trace(String methodName, String methodDesc) {}

    // Base64-decodes the input and returns the unescaped text after the separator,
    // or the input itself if it cannot be decoded.
    public static String decodeString(String str) {
        try {
            Calendar.getInstance();
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            System.nanoTime();

            String decodedString = new String(decodedBytes);

            fixedIdentifier();
            Looper.getMainLooper();
            // Text after the first separator is kept. Invalid Base64 or no separator throws, and
            // the catch returns the input unchanged.
            String[] parts = decodedString.split("\u016B\u00FC\u0109");
            System.nanoTime();
            str = parts[1];
        }
        catch (Exception exception) {
            fixedIdentifier();

            return str;
        }

        SystemClock.elapsedRealtime();
        fixedIdentifier();
        fixedIdentifier();
        Resources.getSystem();
        // Example: it\'s becomes it's. The newline step below then turns the two characters
        // backslash-n into a real line break.
        str = str.replace("\\'", "'");
        VelocityTracker.obtain();

        fixedIdentifier();
        trace("\\n", "\\n");
        fixedIdentifier();
        str = str.replace("\\n", "\n");
        TimeUnit.values();

        fixedIdentifier();
        trace("\\r", "\\r");
        fixedIdentifier();
        trace("", "");
        // The sequence backslash-r is removed outright.
        str = str.replace("\\r", "");
        Collections.emptySet();

        fixedIdentifier();

        return str;
    }

    public static String fixedIdentifier() {
        return "u9slzu0_8owuue22rhznku3l7e4ku";
    }

    @Override
    public void onClick(View v) {
        // The outcome for each case: unlocked panel, the tap always acts; locked with isHomePage
        // true, it acts; locked with isHomePage false, nothing happens.
        switch (mode) {
            case 0:
                // When the panel is locked, a click only acts on the home page. Otherwise the
                // agreement panel is hidden and the home URL is loaded.
                if (!AppConfig.panelLocked || isHomePage) {
                    activity.agreementPanel.setVisibility(View.GONE);
                    activity.loadHomeUrl();
                }
                fixedIdentifier();
                break;
            default:
                // Any mode other than 0 applies the same lock and home-page test as mode 0.
                if (!AppConfig.panelLocked || isHomePage) {
                    activity.agreementPanel.setVisibility(View.GONE);
                    activity.loadHomeUrl();
                }
                fixedIdentifier();
                break;

        }
    }
}
