/*
 * Drives the QR scanner end to end under Robolectric. launch() brings the browser past its
 * agreement panel with the camera permission held, and openScanner() follows the scan button's
 * intent into CameraActivity and creates its preview surface by hand. The tests then feed
 * synthetic NV21 frames or a picked image file, and check the text handed back to the browser.
 * CameraManager.camera and CameraManager.instance are static, so closeScanner pauses any open
 * scanner and clears the instance after each test. Decoding finishes off the test thread, so await
 * polls the main looper until a result shows up.
 */
package app.boot.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import app.boot.LauncherTest;
import app.boot.WebBrowserActivity;
import app.boot.scanner.activity.CameraActivity;
import app.main.R;
import camera.CameraManager;
import decode.DecodeThread;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * frame() sizes its buffer from these values and centres the code with them.
     */
    static final int W = 640, H = 480; // ShadowCamera's preview size, NV21

    ActivityController<WebBrowserActivity> browser;
    /**
     * Set only by openScanner, so it stays null in tests that never open the scanner; closeScanner
     * checks for that.
     */
    ActivityController<CameraActivity> scanner;

    /**
     * JUnit builds a new instance for each test, but CameraManager's fields are static, so
     * clearing instance keeps one test's manager from reaching the next.
     */
    @After
    public void closeScanner() {
        if (scanner != null) {
            scanner.pause();
        }
        CameraManager.instance = null;
    }

    // The app from its launcher entry, past the agreement panel, with the camera permission held.
    WebBrowserActivity launch() {
        // The intent is resolved from the package manager for "app.main", so the test starts the
        // same activity with the same intent the launcher would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.main");
        browser = Robolectric.buildActivity(WebBrowserActivity.class, launcher).setup();
        // Lets the main-thread tasks posted during start-up, some of them delayed, run before the
        // panel is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        browser.get().findViewById(R.id.agree_button).performClick();
        // Agreeing may start activities, so the queue is cleared and the next
        // getNextStartedActivity returns only what the scan button starts.
        shadowOf(browser.get()).clearNextStartedActivities();
        return browser.get();
    }

    // The scan button opens the scanner. Its onResume asks for a system service by a hidden
    // (empty) name and throws, so the scanner's surface is created here directly.
    CameraActivity openScanner() {
        launch().findViewById(R.id.scan_button).performClick();
        Intent started = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept in scanner so closeScanner can pause it after the test.
        scanner = Robolectric.buildActivity(CameraActivity.class, started).create().start();
        CameraActivity activity = scanner.get();
        // The test reads CameraManager.camera and checks isPreviewing right after this call, so
        // the camera is open and previewing from here on.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        // Cleared so that a later getNextStartedActivity returns only the result intent.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /**
     * Runs up to 300 rounds of a 10 ms sleep, roughly 3 seconds of wall time. Each round idles the
     * main looper so work posted from other threads runs, then calls each, for example to feed
     * another frame, and then reads result. The loop ends at the first non-null value. If none
     * ever appears it returns null, and the caller's next assertion fails.
     */
    static <T> T await(Supplier<T> result, Runnable each) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 300 && value == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            each.run();
            value = result.get();
        }
        return value;
    }

    static BitMatrix qr(String text) throws Exception {
        // A 180x180 matrix fits inside the 640x480 frame with room to spare on every side.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
    }

    // A preview frame: white, with the code (if any) in the middle.
    static byte[] frame(BitMatrix code) {
        // For 640x480 that is 460800 bytes. The first 307200 are the luminance plane, filled
        // white. The chroma bytes after it stay zero.
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, 0, W * H, (byte) 255);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The code is centred: left = (640-180)/2 = 230 and top = (480-180)/2 = 150, so
                // module (0,0) lands at index 150*640+230 = 96230. Set bits become black (0) and
                // clear bits white (255).
                data[(y + (H - code.getHeight()) / 2) * W + x + (W - code.getWidth()) / 2] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void scannedCodeIsLoadedByTheBrowser() throws Exception {
        CameraActivity activity = openScanner();
        // surfaceCreated opened this camera, and it lives in the static CameraManager field.
        ShadowCamera camera = shadowOf(CameraManager.camera);
        assertTrue(camera.isPreviewing());
        ShadowActivity shadow = shadowOf(activity);
        // A frame without a code is dropped and the next frame is asked for.
        camera.invokePreviewCallback(frame(null));
        byte[] code = frame(qr("http://127.0.0.1:8080/scanned"));
        // The same code frame is fed once per polling round until the activity starts its result
        // intent.
        Intent result = await(shadow::getNextStartedActivity, () -> camera.invokePreviewCallback(code));

        assertEquals("http://127.0.0.1:8080/scanned", result.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
        // The activity must have recorded the code's result points on its viewfinder before
        // finishing.
        assertFalse(activity.viewfinder.points.isEmpty());
        // Hands the scanner's result to the browser's existing activity, then lastLoaded reads the
        // URL the browser loaded from it.
        browser.newIntent(result);
        assertEquals("http://127.0.0.1:8080/scanned", LauncherTest.lastLoaded(browser.get()));
    }

    /**
     * Makes Camera.open always throw. The Config annotation applies it to busyCameraIsReported
     * alone.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraIsReported() {
        WebBrowserActivity activity = launch();
        activity.findViewById(R.id.scan_button).performClick();
        // The scanner never starts; the browser reports the failure with a toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.camera_unavailable), ShadowToast.getTextOfLatestToast());
    }

    static int colour(CameraActivity activity) {
        // Reads the solid fill colour of the flash button's background, which must stay a
        // GradientDrawable or the cast throws.
        return ((GradientDrawable) activity.flashButton.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void flashSwitchesAndPauseReleasesTheCamera() throws Exception {
        CameraActivity activity = openScanner();
        Camera camera = CameraManager.camera;
        // Taken before any click, as the baseline for the off state.
        int off = colour(activity);
        activity.flashButton.performClick();
        // The "on" mode is a hidden literal, so the code sets "".
        assertEquals("", camera.getParameters().getFlashMode());
        assertTrue(colour(activity) != off);
        activity.flashButton.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(off, colour(activity));

        // A third click turns the flash on again, so the later checks show that pause switches it
        // back off.
        activity.flashButton.performClick();
        // Captured before pause, because pause sets cameraHandler to null.
        DecodeThread thread = activity.cameraHandler.thread;
        scanner.pause();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
        assertFalse(thread.isAlive());
        assertNull(activity.cameraHandler);
    }

    // Stands in for the device's media store: answers any query with the picked file's path.
    public static class MediaStore extends ContentProvider {
        /**
         * Static, so the test sets it before registering the provider, and query reads it on any
         * later call.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static Intent picked() {
        // A document URI in the media documents authority, the form an image picker hands back.
        return new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7"));
    }

    @Test
    public void pickedImageIsDecodedOrReported() throws Exception {
        CameraActivity activity = openScanner();
        activity.pickImageButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The picker is started with request code 100, the code the result is later delivered
        // under.
        assertEquals(100, pick.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // Pausing releases the camera, so the picked image is decoded without any preview running.
        scanner.pause();

        // No media store answers: no path, so the user is told nothing was found.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        String failed = activity.getString(R.string.scan_image_failed);
        // The supplier turns the toast check into the non-null value await waits for. No frames
        // are needed, so each does nothing.
        assertEquals(failed, await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? failed : null, () -> { }));
        // The progress dialog is dismissed on failure as well as on success.
        assertFalse(activity.progressDialog.isShowing());

        BitMatrix code = qr("http://127.0.0.1:8080/picked");
        // Draws the matrix into an ARGB bitmap, opaque black for set bits and opaque white
        // otherwise, then saves it as a PNG file.
        Bitmap image = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                image.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStore.path = file.getPath();
        // Registers the provider under the "media" authority; with it in place, the second result
        // resolves to the PNG's path.
        Robolectric.buildContentProvider(MediaStore.class).create("media");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        ShadowActivity shadow = shadowOf(activity);
        // Decoding the file finishes asynchronously, so the result intent is polled for.
        Intent result = await(shadow::getNextStartedActivity, () -> { });
        assertEquals("http://127.0.0.1:8080/picked", result.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.progressDialog.isShowing());
        browser.newIntent(result);
        assertEquals("http://127.0.0.1:8080/picked", LauncherTest.lastLoaded(browser.get()));
    }
}
