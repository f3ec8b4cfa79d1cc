package app.util;

import app.boot.WebBrowserActivity;

public final class PixelHelper {
    public static int textZoom = 100;

    // Colours the status bar with a colour sampled from the page.
    public static void applyPixelColor(WebBrowserActivity activity, int pixel) {
        activity.getWindow().setStatusBarColor(pixel);
    }
}
