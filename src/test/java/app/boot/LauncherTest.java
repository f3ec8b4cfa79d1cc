/*
 * Robolectric tests that start the app as the launcher would and check which web engine is shown
 * and what it was asked to load. Each test prints the visible view tree and writes a PNG of the
 * first screen. Because useX5 is static, the After hook sets it back to true so one test's choice
 * doesn't leak into the next.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import config.AppConfig;

/** Starts the app from the manifest's launcher entry, prints its first screen and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /** Starts the launcher activity as Android does and lets its start countdown run out. */
    public static WebBrowserActivity launch() {
        WebBrowserActivity activity = start();
        // Runs queued main-thread work four seconds ahead on Robolectric's paused looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    /** Starts the launcher activity as Android does: the manifest's MAIN/LAUNCHER entry. */
    public static WebBrowserActivity start() {
        // get(0) below throws if no activity in app.main answers MAIN/LAUNCHER, failing the test.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.main");
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo;
        // Makes the intent explicit, so the started activity gets the same component a real launch
        // would.
        launcher.setClassName(entry.packageName, entry.name);
        try {
            Class<? extends Activity> type = Class.forName(entry.name).asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible. The cast fails if the
            // launcher entry is not the browser activity.
            return (WebBrowserActivity) Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The URL the engine in use was last asked to load. */
    public static String lastLoaded(WebBrowserActivity activity) {
        // The X5 wrapper's view is cast to a system WebView so Robolectric's shadow can report its
        // last loaded URL; the cast fails if that view is of another class.
        android.webkit.WebView view = activity.activeWebView == activity.x5WebView
                ? (android.webkit.WebView) activity.x5WebView.getView() : activity.systemWebView;
        return shadowOf(view).getLastLoadedUrl();
    }

    @After
    public void restoreEngine() {
        AppConfig.useX5 = true;
    }

    @Test
    public void startsOnX5WithHomePage() throws Exception {
        WebBrowserActivity activity = launch();
        assertSame(activity.x5WebView, activity.activeWebView);
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertEquals(AppConfig.homeUrl, lastLoaded(activity));
        print(activity, "x5");
    }

    @Test
    public void startsOnSystemEngineWhenX5IsOff() throws Exception {
        // Must be set before launch because the engine is chosen while the activity starts.
        AppConfig.useX5 = false;
        WebBrowserActivity activity = launch();
        assertSame(activity.systemWebView, activity.activeWebView);
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertEquals(AppConfig.homeUrl, lastLoaded(activity));
        print(activity, "system");
    }

    static void print(WebBrowserActivity activity, String engine) throws Exception {
        StringBuilder shown = new StringBuilder();
        visible(activity.getWindow().getDecorView(), shown);
        System.out.println("engine: " + engine + "\nasked to load: " + lastLoaded(activity)
                + "\ntitle: " + activity.getTitle() + "\npage title: " + activity.titleView.getText() + "\nvisible views:\n" + shown);
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must exist, or opening the stream throws FileNotFoundException.
        File file = new File("target/screen-" + engine + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    static void visible(View view, StringBuilder out) {
        // A hidden view skips its whole subtree, so only what is on screen is listed.
        if (!view.isShown()) {
            return;
        }
        // Web views of either engine are listed as single entries rather than walked into.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)
                && !(view instanceof com.tencent.smtt.sdk.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visible(((ViewGroup) view).getChildAt(i), out);
            }
        } else {
            // Views with no id get an empty name and non-text views no quoted text, so each entry
            // reads as class, id, then any text.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id).append(text).append('\n');
        }
    }
}
