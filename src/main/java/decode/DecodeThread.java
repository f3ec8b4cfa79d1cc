/*
 * Runs ZXing decoding on its own looper thread. Preview frames arrive as decode messages carrying
 * data, width and height. The thread crops each frame to the framing rectangle and reports
 * decode_succeeded or decode_failed to the owning handler. Candidate points found along the way
 * are scaled to screen pixels and passed to the viewfinder on the UI thread. Callers must wait on
 * ready before using handler, because handler only exists once run has started the looper.
 */
package decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.boot.scanner.activity.CameraActivity;
import app.boot.scanner.view.ViewfinderView;
import app.main.R;
import camera.CameraManager;
import geometry.ScreenPoint;

// The decode thread: reads the framing rectangle of each preview frame it is sent and reports
// decode_succeeded (with the text) or decode_failed to the CameraHandler.
public final class DecodeThread extends Thread implements Handler.Callback, ResultPointCallback {
    /**
     * Counted down in run once handler exists; CameraHandler waits on it before sending the first
     * frame.
     */
    public final CountDownLatch ready = new CountDownLatch(1);
    public Handler handler;
    public final CameraActivity activity;
    public final Handler owner;
    public final MultiFormatReader reader = new MultiFormatReader();
    // Screen pixels per preview pixel in the frame being decoded.
    public float scaleX = 1f;
    public float scaleY = 1f;

    public DecodeThread(CameraActivity activity, Handler owner, Collection<BarcodeFormat> formats,
            String characterSet) {
        this.activity = activity;
        this.owner = owner;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, only QR codes are looked for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Makes the reader call foundPossibleResultPoint for each candidate point while it
        // decodes.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this);
        // Released before loop() blocks, so waiting threads see a non-null handler.
        ready.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Ends Looper.loop(), which lets run and the thread finish.
            Looper.myLooper().quit();
        }
        return true;
    }

    private void decode(byte[] data, int width, int height) {
        CameraManager manager = CameraManager.instance;
        Rect frame = manager.getFramingRect();
        Rect rect = manager.getFramingRectInPreview(width, height);
        // Screen rectangle width over preview rectangle width. On a 1080 by 1920 screen with a 640
        // by 480 preview, the framing side is 810 and the preview rectangle spans 80 to 560, so
        // scaleX is 810 / 480 = 1.6875.
        scaleX = (float) frame.width() / rect.width();
        scaleY = (float) frame.height() / rect.height();
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            text = null;
        } finally {
            // Clears the reader's state after every frame, found or not, so nothing carries over
            // to the next one.
            reader.reset();
        }
        if (text != null) {
            Message.obtain(owner, R.id.decode_succeeded, text).sendToTarget();
        } else {
            Message.obtain(owner, R.id.decode_failed).sendToTarget();
        }
    }

    // A point the reader found on its way; the viewfinder draws it on the UI thread.
    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        final ViewfinderView viewfinder = activity.viewfinder;
        // Points come in cropped-preview pixels and are scaled by the factors set for the current
        // frame, which decode sets on this same thread before decoding.
        final ScreenPoint holder = new ScreenPoint(point.getX() * scaleX, point.getY() * scaleY);
        // The viewfinder's list is only changed on the UI thread, which is where it is drawn.
        activity.runOnUiThread(() -> viewfinder.points.add(holder));
    }
}
