/*
 * Runs a local HttpServer whose response body is always the request path, so a saved file's
 * content shows which URL was fetched; paths containing "missing" get a 404. Each test launches on
 * one engine and grants storage, then fires the download listener, page JavaScript bridge,
 * long-press menu or file chooser the app attached. It checks the resulting files, dialogs,
 * toasts, broadcasts and started intents. Background work goes through EventDispatcher's executor,
 * so settle waits on that executor and then idles the main looper. Files that may land outside the
 * downloads folder are collected in landed and deleted in stop.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.boot.BaseApplication;
import app.boot.LauncherTest;
import app.boot.WebBrowserActivity;
import app.browser2.JsBridge;
import app.browser2.JsBridge2;
import app.main.R;
import app.webview.EventDispatcher;
import config.AppConfig;

/** Downloads, files saved from pages, the long-press image menu and the upload file chooser. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private HttpServer server;
    private String base;
    private final List<File> landed = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back into base. A backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            // A missing path still gets a body; only the status is 404.
            exchange.sendResponseHeaders(path.contains("missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        AppConfig.useX5 = true;
        BaseApplication.debugEnabled = false;
        for (File file : landed) {
            file.delete();
        }
    }

    private WebBrowserActivity start(boolean x5) {
        AppConfig.useX5 = x5;
        WebBrowserActivity activity = LauncherTest.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    /** Lets the background download finish and runs what it posted to the main thread. */
    private static void settle() throws Exception {
        // Waits on an empty task queued after the download, and relies on it running only after
        // the download's work.
        EventDispatcher.getInstance().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView inner(WebBrowserActivity activity) {
        return (WebView) activity.x5WebView.getView();
    }

    /** A served file lands in the downloads folder and the "file saved" dialog shows; a bad URL is told. */
    private void download(WebBrowserActivity activity, android.webkit.DownloadListener listener, String bad, boolean open)
            throws Exception {
        // The declared length 16 matches the body "/files/notes.txt", which is 7 + 9 bytes.
        listener.onDownloadStart(base + "/files/notes.txt", "agent", null, "text/plain", 16);
        settle();
        // The file name is the URL's last segment, and the file lands in the app's external
        // downloads folder.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        assertEquals("/files/notes.txt", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(client.res.R.string.c6m8, saved), shadowOf(dialog).getMessage().toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast carries the saved file's absolute path as its data.
        assertEquals(Uri.parse(saved.getAbsolutePath()), sent.get(sent.size() - 1).getData());
        // The positive button starts a view intent for the file's Uri; the negative one only
        // dismisses the dialog.
        dialog.getButton(open ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(open ? Uri.fromFile(saved) : null, view == null ? null : view.getData());

        // Passes a null mime type and zero length; the failure toast names the bad URL.
        listener.onDownloadStart(bad, "agent", null, null, 0);
        settle();
        assertEquals(activity.getString(R.string.download_failed, bad), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadLinkOnSystemEngine() throws Exception {
        WebBrowserActivity activity = start(false);
        // The system engine gets a 404 URL and X5 a malformed one, so both kinds of failure are
        // covered.
        download(activity, shadowOf(activity.systemWebView).getDownloadListener(), base + "/missing.txt", true);
    }

    @Test
    public void downloadLinkOnX5() throws Exception {
        WebBrowserActivity activity = start(true);
        download(activity, shadowOf(inner(activity)).getDownloadListener(), "htp:/not a url", false);
    }

    /** The page bridge writes a data URL to a file and refuses names without a dot or with a path. */
    private void saveDataUrl(WebBrowserActivity activity, Runnable down, String name, byte[] data) {
        // Counted beforehand, so that exactly one new scanned path proves one file was written.
        int scanned = ShadowMediaScannerConnection.getSavedPaths().size();
        down.run();
        // The bare name is also queued for deletion in case a file lands there under that name.
        landed.add(new File(name));
        List<String> paths = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(scanned + 1, paths.size());
        File file = new File(paths.get(paths.size() - 1));
        landed.add(file);
        try {
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The folder and the renaming suffix are hidden (empty): the file lands in the working directory.
        assertEquals(new File("").getAbsoluteFile(), file.getParentFile());
        assertEquals(activity.getString(R.string.file_saved_format, file.getName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemPageBridgeSavesDataUrl() throws Exception {
        WebBrowserActivity activity = start(false);
        // ShadowWebView keeps added interfaces in its private javascriptInterfaces field, read
        // here by reflection. The first value is taken as the bridge, so the view must hold just
        // one.
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(activity.systemWebView), "javascriptInterfaces");
        JsBridge bridge = (JsBridge) bridges.values().iterator().next();
        saveDataUrl(activity, () -> bridge.down("data:text/plain;base64,aGVsbG8=", "hello.txt"), "hello.txt",
                "hello".getBytes(StandardCharsets.UTF_8));

        int toasts = ShadowToast.shownToastCount();
        int scanned = ShadowMediaScannerConnection.getSavedPaths().size();
        // A name with no dot and a name with a path are each refused with a toast, with no scan
        // and no file written.
        bridge.down("data:text/plain;base64,aGVsbG8=", "noext");
        bridge.down("data:text/plain;base64,aGVsbG8=", "sub/hello.txt");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(scanned, ShadowMediaScannerConnection.getSavedPaths().size());
        assertFalse(new File("noext").exists() || new File("sub").exists());

        // Only the page's own two debug values change the flag.
        BaseApplication.debugEnabled = true;
        // Plain page source leaves the flag as it was.
        bridge.getSource("<html></html>");
        assertTrue(BaseApplication.debugEnabled);
    }

    @Test
    public void x5PageBridgeSavesDataUrlWhenStorageIsGranted() throws Exception {
        AppConfig.useX5 = true;
        WebBrowserActivity activity = LauncherTest.launch();
        JsBridge2 bridge = (JsBridge2) shadowOf(inner(activity)).getJavascriptInterface("");
        String png = "data:image/png;base64,iVBORw0KGgo=";
        // Storage is not yet granted, so the first call asks for WRITE_EXTERNAL_STORAGE and saves
        // nothing.
        bridge.down(png, "pic.png");
        landed.add(new File("pic.png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveDataUrl(activity, () -> bridge.down(png, "pic.png"), "pic.png",
                new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        BaseApplication.debugEnabled = false;
        bridge.getSource("<html></html>");
        assertFalse(BaseApplication.debugEnabled);
    }

    /** WebView hands a long press to its engine, which Robolectric fakes: call the listener the app attached. */
    private static boolean longClick(android.view.View view) {
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    /** Long press on an image: four options, each doing what the app does with that image's URL. */
    private void longPress(WebBrowserActivity activity, android.view.View view, Runnable onImage, Runnable onLink)
            throws Exception {
        String image = base + "/img/cat.png";
        String[] options = {"Save image", "Open image", "Share image", "Copy image address"};
        // Each of the four options is clicked in turn, and the hit test is set again before every
        // long press.
        for (int which = 0; which < 4; which++) {
            onImage.run();
            assertTrue(longClick(view));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertArrayEquals(options, shadowOf(menu).getItems());
            shadowOf(menu).clickOnItem(which);
            assertFalse(menu.isShowing());
        }
        // Saving runs in the background, so it is waited for once after all four clicks.
        settle();
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cat.png");
        assertEquals("/img/cat.png", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Save shows the file saved dialog, Open loads the image URL in the browser, Share starts
        // a chooser with the URL, and Copy puts it on the clipboard.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(image, LauncherTest.lastLoaded(activity));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(image, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        onLink.run();
        // A hit that is not an image makes the listener return false and opens no new dialog.
        assertFalse(longClick(view));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void longPressImageOnSystemEngine() throws Exception {
        WebBrowserActivity activity = start(false);
        WebView view = activity.systemWebView;
        longPress(activity, view,
                () -> shadowOf(view).setHitTestResult(org.robolectric.shadows.ShadowWebView
                        .createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "/img/cat.png")),
                () -> shadowOf(view).setHitTestResult(org.robolectric.shadows.ShadowWebView
                        .createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/page")));
    }

    @Test
    public void longPressImageOnX5() throws Exception {
        WebBrowserActivity activity = start(true);
        WebView view = inner(activity);
        longPress(activity, view,
                () -> shadowOf(view).setHitTestResult(org.robolectric.shadows.ShadowWebView
                        .createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, base + "/img/cat.png")),
                () -> shadowOf(view).setHitTestResult(org.robolectric.shadows.ShadowWebView
                        .createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null)));
    }

    /** Answers the chooser the app started: a picked file, or a cancel. */
    private static void answer(WebBrowserActivity activity, Uri picked) {
        // Takes the next activity started for a result, which must be a chooser. A cancel sends
        // RESULT_CANCELED with no data intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
    }

    @Test
    public void uploadOnSystemEngine() {
        WebBrowserActivity activity = start(false);
        android.webkit.WebChromeClient client = shadowOf(activity.systemWebView).getWebChromeClient();
        Uri picked = Uri.parse("content://files/1");
        List<Uri[]> got = new ArrayList<>();
        // got::add serves as the value callback. A picked file arrives as a one-element array, and
        // a cancel arrives as null.
        client.onShowFileChooser(activity.systemWebView, got::add, null);
        answer(activity, picked);
        client.onShowFileChooser(activity.systemWebView, got::add, null);
        answer(activity, null);
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void uploadOnX5AndEmbeddedView() {
        WebBrowserActivity activity = start(true);
        Uri picked = Uri.parse("content://files/2");
        List<Object> got = new ArrayList<>();
        // The X5 view and the embedded view each get both chooser entry points, one answered with
        // a file and one cancelled, for four callbacks in all.
        com.tencent.smtt.sdk.WebChromeClient[] clients = {activity.x5WebView.getWebChromeClient(),
                activity.embeddedWebView.getWebChromeClient()};
        for (com.tencent.smtt.sdk.WebChromeClient client : clients) {
            client.onShowFileChooser(activity.x5WebView, got::add, null);
            answer(activity, picked);
            client.openFileChooser(got::add, "*/*", null);
            answer(activity, null);
        }
        assertEquals(4, got.size());
        // Even indexes hold the picked answers and odd ones the cancels, in the order the choosers
        // were answered.
        for (int i = 0; i < 4; i += 2) {
            assertArrayEquals(new Uri[]{picked}, (Uri[]) got.get(i));
            assertNull(got.get(i + 1));
        }
    }
}
