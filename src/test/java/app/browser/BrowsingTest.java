/*
 * Tests browsing on both engines by setting the static AppConfig.useX5 before each launch. inner,
 * override and finished compare activeWebView with x5WebView, so they drive whichever engine the
 * activity chose. Robolectric's WebView loads nothing, so page events are fired by calling the
 * clients the app attached. restoreSettings puts every AppConfig value changed here back after
 * each test.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.boot.LauncherTest;
import app.boot.WebBrowserActivity;
import app.main.R;
import app.util.PixelHelper;
import config.AppConfig;

/** Browsing on both engines: the address bar, the navigation buttons, page events and link rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingTest {

    static WebBrowserActivity launch(boolean x5) {
        AppConfig.useX5 = x5;
        return LauncherTest.launch();
    }

    static WebView inner(WebBrowserActivity activity) {
        // For X5 the Android WebView comes from getView(); ShadowWebView records loads and history
        // on that inner view.
        return activity.activeWebView == activity.x5WebView ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    // Drives a page event through the clients the program attached to the engine in use.
    static boolean override(WebBrowserActivity a, String url) {
        // Returns the client's decision: false keeps the link loading in the view, true means the
        // app handled it itself.
        return a.activeWebView == a.x5WebView ? a.x5WebView.getWebViewClient().shouldOverrideUrlLoading(a.x5WebView, url)
                : a.systemWebView.getWebViewClient().shouldOverrideUrlLoading(a.systemWebView, url);
    }

    /**
     * Fires page started, then page finished, in the order a real load reports them.
     */
    static void finished(WebBrowserActivity a, String url) {
        if (a.activeWebView == a.x5WebView) {
            a.x5WebView.getWebViewClient().onPageStarted(a.x5WebView, url, null);
            a.x5WebView.getWebViewClient().onPageFinished(a.x5WebView, url);
        } else {
            a.systemWebView.getWebViewClient().onPageStarted(a.systemWebView, url, null);
            a.systemWebView.getWebViewClient().onPageFinished(a.systemWebView, url);
        }
    }

    static void type(WebBrowserActivity activity, String text) {
        activity.urlInput.setText(text);
        // Sends only the key-down of Enter; the address bar acts on that event.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @After
    public void restoreSettings() {
        AppConfig.useX5 = true;
        AppConfig.inAppUrls = "";
        AppConfig.panelLocked = false;
        // Cleared so that the next launch reads the stored preferences again, which
        // textZoomUnderFiftyIsResetAndStored relies on.
        AppConfig.preferences = null;
    }

    @Test
    public void addressBarLoadsTypedAddressOnBothEngines() {
        for (boolean x5 : new boolean[]{true, false}) {
            WebBrowserActivity activity = launch(x5);
            type(activity, "https://docs.example.net/guide?q=1#top");
            assertEquals("https://docs.example.net/guide?q=1#top", LauncherTest.lastLoaded(activity));
            type(activity, "geo.example.org:8080/where?x=1");
            assertEquals("http://geo.example.org:8080/where?x=1", LauncherTest.lastLoaded(activity));
            type(activity, "intranet");
            assertEquals("http://intranet", LauncherTest.lastLoaded(activity));
            assertEquals("http://intranet", activity.currentUrl);
            type(activity, "  ");
            assertEquals("http://intranet", LauncherTest.lastLoaded(activity));
        }
    }

    @Test
    public void secureTypedPagesLoadNoInsecureContent() {
        for (boolean x5 : new boolean[]{true, false}) {
            WebBrowserActivity activity = launch(x5);
            type(activity, "https://docs.example.net/guide");
            // Read from the settings of whichever engine this pass launched.
            int mode = x5 ? activity.x5WebView.getSettings().getMixedContentMode() : activity.systemWebView.getSettings().getMixedContentMode();
            assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, mode);
        }
    }

    @Test
    public void navigationButtonsActOnTheEngineInUse() {
        for (boolean x5 : new boolean[]{true, false}) {
            WebBrowserActivity activity = launch(x5);
            ShadowWebView web = shadowOf(inner(activity));
            activity.findViewById(R.id.exit_button).performClick();
            assertTrue("no history: 9 leaves", activity.isFinishing());
            // With three history entries, back and then exit each go back once, for two
            // invocations in all. Exit only finishes the activity when there is no history.
            web.pushEntryToHistory("https://a.example.org/");
            web.pushEntryToHistory("https://b.example.org/");
            web.pushEntryToHistory("https://c.example.org/");
            activity.findViewById(R.id.back_button).performClick();
            activity.findViewById(R.id.exit_button).performClick();
            assertEquals(2, web.getGoBackInvocations());
            activity.findViewById(R.id.reload_button).performClick();
            assertEquals(1, web.getReloadInvocations());
            type(activity, "refresh.example.com/p");
            // The followed link's address differs from the typed one. Refresh loads the URL from
            // the last finished page, not the one in the address bar.
            finished(activity, "http://refresh.example.com/q");
            activity.findViewById(R.id.refresh_button).performClick();
            assertEquals("Refresh reloads the page a followed link reached", "http://refresh.example.com/q", LauncherTest.lastLoaded(activity));
            activity.findViewById(R.id.landscape_button).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            activity.findViewById(R.id.portrait_button).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        }
    }

    @Test
    public void homeHidesThePanelUnlessLocked() {
        WebBrowserActivity activity = launch(true);
        type(activity, "https://a.example.org/");
        AppConfig.panelLocked = true;
        // While panelLocked is set, skip leaves the panel visible and loads nothing new. Home
        // hides the panel even when it is locked and loads the home URL.
        activity.findViewById(R.id.skip_button).performClick();
        assertEquals(View.VISIBLE, activity.agreementPanel.getVisibility());
        assertEquals("https://a.example.org/", LauncherTest.lastLoaded(activity));
        activity.findViewById(R.id.home_button).performClick();
        assertEquals(View.GONE, activity.agreementPanel.getVisibility());
        assertEquals(AppConfig.homeUrl, LauncherTest.lastLoaded(activity));
        AppConfig.panelLocked = false;
        // The panel is shown again by hand, so the unlocked skip can be seen hiding it.
        activity.agreementPanel.setVisibility(View.VISIBLE);
        type(activity, "https://a.example.org/");
        activity.findViewById(R.id.skip_button).performClick();
        assertEquals(View.GONE, activity.agreementPanel.getVisibility());
        assertEquals(AppConfig.homeUrl, LauncherTest.lastLoaded(activity));
    }

    @Test
    public void pageEventsUpdateTitleButtonsScriptsAndTimer() {
        for (boolean x5 : new boolean[]{true, false}) {
            WebBrowserActivity activity = launch(x5);
            ShadowWebView web = shadowOf(inner(activity));
            // The colour is set on the X5 wrapper; after a title arrives, the X5 branch checks
            // that the status bar takes it.
            activity.x5WebView.setBackgroundColor(Color.RED);
            web.pushEntryToHistory("https://a.example.org/");
            web.pushEntryToHistory("https://b.example.org/");
            // The history already has two entries, but the back button stays disabled until a page
            // finishes.
            assertFalse(activity.findViewById(R.id.back_button).isEnabled());
            assertNull(web.getLastEvaluatedJavascript());
            if (x5) {
                activity.x5WebView.getWebViewClient().onPageStarted(activity.x5WebView, "https://b.example.org/", null);
            } else {
                activity.systemWebView.getWebViewClient().onPageStarted(activity.systemWebView, "https://b.example.org/", null);
            }
            assertEquals("https://b.example.org/", activity.titleView.getText().toString());
            finished(activity, "https://b.example.org/");
            assertTrue(activity.findViewById(R.id.back_button).isEnabled());
            // Finishing the page evaluates a script, recorded as an empty string, and shows the
            // message view; five seconds later the view is gone.
            assertEquals("", web.getLastEvaluatedJavascript());
            assertEquals(View.VISIBLE, activity.messageView.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(View.GONE, activity.messageView.getVisibility());
            if (x5) {
                activity.x5WebView.getWebChromeClient().onReceivedTitle(activity.x5WebView, "Page B");
                assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
            } else {
                activity.systemWebView.getWebChromeClient().onReceivedTitle(activity.systemWebView, "Page B");
            }
            assertEquals("Page B", activity.titleView.getText().toString());
        }
    }

    @Test
    public void linkRulesKeepMatchingLinksAndSendOthersOut() {
        AppConfig.inAppUrls = "example.org,Test.net";
        for (boolean x5 : new boolean[]{true, false}) {
            WebBrowserActivity activity = launch(x5);
            assertFalse(override(activity, "https://www.test.net/page"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
            assertTrue(override(activity, "https://elsewhere.com/x"));
            Intent shared = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
            Intent send = shared.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://elsewhere.com/x", send.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(override(activity, "tel:123"));
            Intent external = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals("tel:123", external.getDataString());
        }
    }

    @Test
    public void textZoomUnderFiftyIsResetAndStored() {
        // Each engine's setup keeps the zoom in its own file and key: "spn"/"ts", and the X5 one's hidden "".
        Context app = RuntimeEnvironment.getApplication();
        // Row 0 is the system engine's store and row 1 the X5 one's, because launch(engine == 1)
        // turns on X5 only for engine 1.
        String[][] stores = {{"spn", "ts"}, {"", ""}};
        for (int engine = 0; engine < 2; engine++) {
            String file = stores[engine][0];
            String key = stores[engine][1];
            AppConfig.preferences = null;
            // Mode 4 is Context.MODE_MULTI_PROCESS. A stored zoom of 30 is under fifty, so it is
            // reset to 100 and written back. Then 120 is kept as it is and mirrored in
            // PixelHelper.textZoom.
            app.getSharedPreferences(file, 4).edit().putInt(key, 30).commit();
            WebBrowserActivity activity = launch(engine == 1);
            int zoom = engine == 1 ? activity.x5WebView.getSettings().getTextZoom() : activity.systemWebView.getSettings().getTextZoom();
            assertEquals(100, zoom);
            assertEquals(100, app.getSharedPreferences(file, 4).getInt(key, 0));
            AppConfig.preferences = null;
            app.getSharedPreferences(file, 4).edit().putInt(key, 120).commit();
            launch(engine == 1);
            assertEquals(120, PixelHelper.textZoom);
        }
    }
}
