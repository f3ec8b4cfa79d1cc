/*
 * Covers WebBrowserActivity's start-up flow through LauncherTest's launch and start helpers. It
 * checks the agreement panel and its document buttons, the stored agreement that hides the panel
 * on the next launch, the RedirectCountdown and its screen-orientation branch, the footer that a
 * failed page shows, and the info toast. BaseApplication.debugEnabled and ComponentRegistry are
 * static and changed here, so restore resets them after each test.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.boot.BaseApplication;
import app.boot.LauncherTest;
import app.boot.WebBrowserActivity;
import app.main.R;
import app.webview.PrefsCache;
import config.AppConfig;
import core.ComponentRegistry;

/** The agreement panel, the start countdown, the footer buttons and the info message. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @After
    public void restore() {
        BaseApplication.debugEnabled = false;
        ComponentRegistry.reset();
    }

    @Test
    public void agreeingIsStoredAndSkipsThePanelOnTheNextStart() {
        // launch() leaves the agreement panel up, so its buttons can be clicked here.
        WebBrowserActivity first = LauncherTest.launch();
        assertEquals(View.VISIBLE, first.agreementPanel.getVisibility());
        WebView embedded = (WebView) first.embeddedWebView.getView();
        // The agreement button shows nativeContainer and loads a page into the embedded view. The
        // privacy button then loads a different URL into the same view.
        first.findViewById(R.id.agreement_button).performClick();
        assertEquals(View.VISIBLE, first.nativeContainer.getVisibility());
        String agreementPage = shadowOf(embedded).getLastLoadedUrl();
        first.findViewById(R.id.privacy_button).performClick();
        assertNotNull(agreementPage);
        assertNotEquals(agreementPage, shadowOf(embedded).getLastLoadedUrl());
        first.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, first.nativeContainer.getVisibility());

        // A page other than home is loaded first, to show that agreeing loads the home URL
        // whatever page is open.
        first.loadUrl("https://a.example.org/");
        first.findViewById(R.id.agree_button).performClick();
        assertEquals(View.GONE, first.agreementPanel.getVisibility());
        assertEquals(AppConfig.homeUrl, LauncherTest.lastLoaded(first));
        assertArrayEquals(WebBrowserActivity.runtimePermissions,
                shadowOf(first).getLastRequestedPermission().requestedPermissions);
        // Agreeing writes exactly one PrefsCache entry. The next launch finds that stored answer
        // and keeps the panel hidden.
        assertEquals(1, PrefsCache.entries.size());

        WebBrowserActivity next = LauncherTest.launch();
        assertEquals(View.GONE, next.agreementPanel.getVisibility());
    }

    @Test
    public void countdownShowsSecondsThenLoadsHome() {
        // Unlike launch(), start() leaves the countdown running. It reads "2" at once, "1" after
        // one second, and by three seconds it has loaded the home URL.
        WebBrowserActivity activity = LauncherTest.start();
        assertEquals("2", activity.messageView.getText().toString());
        assertNull(LauncherTest.lastLoaded(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1", activity.messageView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(AppConfig.homeUrl, LauncherTest.lastLoaded(activity));

        // Any other index turns the screen by debugEnabled on every tick, and loads nothing.
        new RedirectCountdown(activity, 2000, 1000, 1).start();
        // The first tick runs right away. With debugEnabled false it requests landscape; after the
        // flag is set, the next tick requests portrait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        BaseApplication.debugEnabled = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void failedPageShowsFooterWhoseButtonsTakeTurns() {
        WebBrowserActivity activity = LauncherTest.launch();
        String failing = "https://down.example.org/";
        // Error code -2 for the failing URL shows the footer with confirm disabled and cancel
        // enabled. It reloads the failing URL once and creates a ComponentRegistry instance.
        activity.x5WebView.getWebViewClient().onReceivedError(activity.x5WebView, -2, "offline", failing);
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        assertFalse(activity.confirmButton.isEnabled());
        assertTrue(activity.cancelButton.isEnabled());
        assertEquals(failing, LauncherTest.lastLoaded(activity));
        // Kept to check by identity that the second failure creates no new instance.
        Object retry = ComponentRegistry.instance;
        assertNotNull(retry);

        // A second failure while the footer is up does not retry again.
        activity.loadHomeUrl();
        activity.x5WebView.getWebViewClient().onReceivedError(activity.x5WebView, -2, "offline", failing);
        assertEquals(AppConfig.homeUrl, LauncherTest.lastLoaded(activity));
        assertSame(retry, ComponentRegistry.instance);

        // Cancel swaps the two buttons' enabled states and clears the registry instance, but the
        // footer stays up.
        activity.cancelButton.performClick();
        assertTrue(activity.confirmButton.isEnabled());
        assertFalse(activity.cancelButton.isEnabled());
        assertNull(ComponentRegistry.instance);
        assertEquals(View.VISIBLE, activity.footerView.getVisibility());
        activity.confirmButton.performClick();
        assertEquals(failing, LauncherTest.lastLoaded(activity));
        // Retry hides the footer and enables confirm again.
        activity.retryButton.performClick();
        assertEquals(View.GONE, activity.footerView.getVisibility());
        assertTrue(activity.confirmButton.isEnabled());
        assertNull(ComponentRegistry.instance);
    }

    @Test
    public void infoButtonShowsTheInfoMessage() {
        WebBrowserActivity activity = LauncherTest.launch();
        activity.findViewById(R.id.info_button).performClick();
        // The toast is posted to the main looper, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.info_message), ShadowToast.getTextOfLatestToast());
    }
}
