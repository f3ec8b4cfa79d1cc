/*
 * Drives the launched WebBrowserActivity's chrome clients the way a page would, for both the X5
 * engine and the system WebView: JS alerts and confirms, geolocation prompts, permission requests
 * and fullscreen video. Each scenario sets AppConfig.useX5 and launches through LauncherTest, then
 * hands the client a callback object that appends what it is told to the shared answers list. It
 * then inspects the dialog, window flags, views or popup the client produced. click ties the two
 * together: it checks the latest MessageDialog, presses one button and returns the collected
 * answers.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.boot.LauncherTest;
import app.boot.WebBrowserActivity;
import app.browser.MessageDialog;
import app.webview.AnalyticsEvent;
import app.webview.EventDispatcher;
import config.AppConfig;
import nx81.yhaj.R;

/** Page dialogs, geolocation, permission requests and fullscreen video, through the launched browser's chrome clients. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Passed as the page URL to the JS callbacks and as the origin of every permission request.
     */
    private static final String PAGE = "https://www.example.com/";
    /**
     * Each permission test passes the client a clone of this array, so the grant is compared
     * against a copy the client cannot have changed.
     */
    private static final String[] MEDIA = {"android.webkit.resource.VIDEO_CAPTURE", "android.webkit.resource.AUDIO_CAPTURE"};
    // What the page's callbacks were told, in order.
    private final List<String> answers = new ArrayList<>();

    /**
     * The three AppConfig flags are static and launch and fullscreenVideo change them, so each
     * test ends by putting back useX5 true and the other two false.
     */
    @After
    public void restoreSettings() {
        AppConfig.useX5 = true;
        AppConfig.customViewDisabled = false;
        AppConfig.popupEnabled = false;
    }

    /**
     * The flag is set before LauncherTest.launch runs, so the launch sees the chosen engine.
     */
    private static WebBrowserActivity launch(boolean x5) {
        AppConfig.useX5 = x5;
        return LauncherTest.launch();
    }

    /**
     * The cast throws ClassCastException, failing the test, if the installed client is not of this
     * type; systemClient below does the same for the system engine.
     */
    private static ChromeClient x5Client(WebBrowserActivity activity) {
        return (ChromeClient) activity.x5WebView.getWebChromeClient();
    }

    private static BrowserChromeClient systemClient(WebBrowserActivity activity) {
        return (BrowserChromeClient) activity.systemWebView.getWebChromeClient();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling assertion.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The MessageDialog the page opened: checks its texts, clicks one button, and returns all the page was told. */
    private String click(String title, String message, String positive, String negative, int button) {
        // The latest dialog shown anywhere in the test, which must be a MessageDialog that is
        // still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
        // The four views are compared in the order title, message, positive button, negative
        // button.
        assertEquals(Arrays.asList(title, message, positive, negative),
                Arrays.asList(text(dialog, R.id.o8s1), text(dialog, R.id.wsl4), text(dialog, R.id.sw9v), text(dialog, R.id.ip5r)));
        // After the click the dialog must have closed; joining with " | " means a second answer
        // would show up as "confirm | cancel" and fail the caller's equality check.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return String.join(" | ", answers);
    }

    // ---- JS alert and confirm: OK (sw9v) confirms, Cancel (ip5r) cancels; kinds 1/0 for alert, 3/2 for confirm.

    private void jsDialogs(boolean x5) {
        WebBrowserActivity activity = launch(x5);
        // Kinds 0 to 3 cover every pairing of alert/confirm with cancel/OK; for example kind 3
        // gives confirm true and ok true, so OK is pressed and "confirm" is expected.
        for (int kind = 0; kind < 4; kind++) {
            boolean confirm = kind >= 2;
            String message = "page message " + kind;
            // Cleared per kind so click returns only this dialog's answers.
            answers.clear();
            // Stays null on X5, so the wasCancelled check at the end applies only to the system
            // engine.
            JsResult result = null;
            if (x5) {
                // Records which of confirm or cancel the client calls.
                com.tencent.smtt.export.external.interfaces.JsResult x5Result = new com.tencent.smtt.export.external.interfaces.JsResult() {
                    public void confirm() { answers.add("confirm"); }
                    public void cancel() { answers.add("cancel"); }
                };
                if (confirm) x5Client(activity).onJsConfirm(activity.x5WebView, PAGE, message, x5Result);
                else x5Client(activity).onJsAlert(activity.x5WebView, PAGE, message, x5Result);
            } else {
                // Robolectric's ShadowJsResult records cancel() instead of calling the receiver.
                result = new JsResult(r -> answers.add(r.getResult() ? "confirm" : "cancel"));
                // The dialog's text comes from the message argument, which differs per kind so a
                // stale dialog would fail the check.
                if (confirm) systemClient(activity).onJsConfirm(activity.systemWebView, PAGE, message, result);
                else systemClient(activity).onJsAlert(activity.systemWebView, PAGE, message, result);
            }
            // Odd kinds press OK (sw9v), even kinds press Cancel (ip5r).
            boolean ok = kind % 2 == 1;
            // Confirms are titled "Confirm", alerts "Message from the page"; both use OK and
            // Cancel buttons.
            String told = click(confirm ? "Confirm" : "Message from the page", message, "OK", "Cancel", ok ? R.id.sw9v : R.id.ip5r);
            // On the system engine a cancel leaves told empty but marks the shadow as cancelled,
            // so "cancel" is appended; kind 0 thus yields "" + "cancel".
            assertEquals(ok ? "confirm" : "cancel", told + (result != null && shadowOf(result).wasCancelled() ? "cancel" : ""));
        }
    }

    @Test
    public void jsAlertAndConfirmOnX5() {
        jsDialogs(true);
    }

    @Test
    public void jsAlertAndConfirmOnSystemEngine() {
        jsDialogs(false);
    }

    @Test
    public void showAlertShowsItsAlertAndANullContextDoesNothing() {
        // With a real context, showAlert shows an AlertDialog titled "Error" with a single OK
        // button.
        WebBrowserActivity activity = launch(true);
        MessageDialog.showAlert(activity, "Disk full");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        assertEquals("Disk full", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click dismisses through a posted message, so the main looper is idled
        // before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        MessageDialog.showAlert(null, "nothing");
        // A null context shows nothing, so the latest alert is still the one from above.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- Geolocation (X5 only): allow and deny answer the callback for the prompting origin.

    @Test
    public void geolocationPromptAllowsAndDenies() {
        WebBrowserActivity activity = launch(true);
        String origin = "https://maps.example.com/";
        // The first pass presses OK (allow), the second Cancel (deny).
        for (int button : new int[]{R.id.sw9v, R.id.ip5r}) {
            answers.clear();
            // The callback records origin, allow and retain as one space-separated entry.
            x5Client(activity).onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow + " " + retain));
            // The hidden prefix, suffix and button texts are "": the message is the loaded page's host.
            String told = click("Message from the page", "www.example.com", "", "", button);
            // Only the button answers, once (the X5 SDK's default prompt, super's, would allow at once).
            assertEquals(origin + (button == R.id.sw9v ? " true true" : " false false"), told);
        }
    }

    // ---- A page's permission request (TaskRunner 10 system, 11 X5).

    private void permissionRequest(boolean x5) {
        WebBrowserActivity activity = launch(x5);
        // Taken before the request so it can be compared afterwards to prove no new runtime
        // permission was asked for.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        String[] resources = MEDIA.clone();
        if (x5) {
            x5Client(activity).onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(PAGE); }
                public String[] getResources() { return resources; }
                public void grant(String[] granted) { answers.add("grant " + Arrays.toString(granted)); }
                public void deny() { answers.add("deny"); }
            });
        } else {
            systemClient(activity).onPermissionRequest(new android.webkit.PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(PAGE); }
                public String[] getResources() { return resources; }
                public void grant(String[] granted) { answers.add("grant " + Arrays.toString(granted)); }
                public void deny() { answers.add("deny"); }
            });
        }
        // Runs anything the client posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Every hidden literal is "", which every resource contains, so the loop selects "" and the
        // "permission missing" branch is skipped: CompatUtils asks for nothing, no message shows.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // No toast was shown for the request.
        assertNull(ShadowToast.getLatestToast());
        // Exactly one answer: both MEDIA resources granted, in their original order.
        assertEquals(Arrays.asList("grant " + Arrays.toString(MEDIA)), answers);
    }

    @Test
    public void permissionRequestIsGrantedOnX5() {
        permissionRequest(true);
    }

    @Test
    public void permissionRequestIsGrantedOnSystemEngine() {
        permissionRequest(false);
    }

    // ---- Fullscreen video: show, the popup and its auto-dismiss, hide, the loading view, and hand-back.

    private void showVideo(WebBrowserActivity activity, boolean x5, View video) {
        // Both engines' hide callbacks record "hidden", so answers shows each time the client
        // hands the view back.
        if (x5) x5Client(activity).onShowCustomView(video, () -> answers.add("hidden"));
        else systemClient(activity).onShowCustomView(video, () -> answers.add("hidden"));
    }

    /**
     * True while the window's attribute flags include FLAG_FULLSCREEN.
     */
    private static boolean fullscreen(WebBrowserActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * orientation is the requested orientation the activity must have after the video is hidden.
     */
    private void fullscreenVideo(boolean x5, int orientation) throws InterruptedException {
        WebBrowserActivity activity = launch(x5);
        View web = x5 ? activity.x5WebView : activity.systemWebView;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Cleared so the event checked below can only come from showing this video.
        EventDispatcher.getInstance().lastEvent = null;
        // With the popup enabled, showing the video must also open the menu popup.
        AppConfig.popupEnabled = true;
        View video = new View(activity);
        showVideo(activity, x5, video);
        // The video view is placed directly on the window's decor view, the window goes fullscreen
        // and the web view is hidden.
        assertSame(decor, video.getParent());
        assertTrue(fullscreen(activity));
        assertEquals(View.GONE, web.getVisibility());
        // The dispatcher's last event must be an AnalyticsEvent carrying exactly this code.
        assertEquals(332341, ((AnalyticsEvent) EventDispatcher.getInstance().lastEvent).code);
        assertTrue(activity.menuPopup.isShowing());
        // PopupWindow keeps its anchor in a private WeakReference field, read here by reflection
        // to prove it is the popup_anchor view.
        WeakReference<?> anchor = ReflectionHelpers.getField(activity.menuPopup, "mAnchor");
        assertSame(activity.findViewById(app.R.id.popup_anchor), anchor.get());
        // Up to 200 passes of a 50 ms sleep plus a main-looper idle, about ten seconds, waiting
        // for the popup to close by itself; the loop stops as soon as it has.
        for (int i = 0; i < 200 && activity.menuPopup.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.menuPopup.isShowing());

        if (x5) x5Client(activity).onHideCustomView();
        else systemClient(activity).onHideCustomView();
        // Hiding takes the video off the decor and calls the show callback once, restoring the web
        // view and clearing fullscreen.
        assertNull(video.getParent());
        assertEquals(Arrays.asList("hidden"), answers);
        assertEquals(orientation, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(fullscreen(activity));

        // A non-null loading view that is returned as the same instance on a second call.
        View loading = x5 ? x5Client(activity).getVideoLoadingProgressView() : systemClient(activity).getVideoLoadingProgressView();
        assertNotNull(loading);
        assertSame(loading, x5 ? x5Client(activity).getVideoLoadingProgressView() : systemClient(activity).getVideoLoadingProgressView());

        // With native video off, the view is handed straight back and nothing goes on the decor.
        AppConfig.customViewDisabled = true;
        // The popup is turned off as well, so the second show is checked without it.
        AppConfig.popupEnabled = false;
        answers.clear();
        View second = new View(activity);
        showVideo(activity, x5, second);
        // The second view never gets a parent, yet its callback has already run, giving exactly
        // one "hidden".
        assertNull(second.getParent());
        assertEquals(Arrays.asList("hidden"), answers);
    }

    @Test
    public void fullscreenVideoOnX5() throws InterruptedException {
        // The setting's orientation ("") equals the blanked literal "": landscape.
        fullscreenVideo(true, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Test
    public void fullscreenVideoOnSystemEngine() throws InterruptedException {
        // The system engine is expected to request portrait once the video is hidden.
        fullscreenVideo(false, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
