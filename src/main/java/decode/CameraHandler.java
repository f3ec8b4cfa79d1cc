package decode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

import app.boot.WebBrowserActivity;
import app.boot.scanner.activity.CameraActivity;
import app.main.R;
import camera.CameraManager;

// Runs the scan on the main thread: asks for preview frames and focus passes, and ends the scan
// with the first decoded text.
public final class CameraHandler extends Handler {
    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final CameraActivity activity;
    public final DecodeThread thread;
    public int state;

    public CameraHandler(CameraActivity activity, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        thread = new DecodeThread(activity, this, formats, characterSet);
        thread.start();
        state = PREVIEW;
        CameraManager.instance.requestPreviewFrame(decodeHandler(), R.id.decode);
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    private Handler decodeHandler() {
        try {
            thread.ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return thread.handler;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            if (state == PREVIEW) {
                CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            state = SUCCESS;
            handleDecode(activity, (String) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: keep scanning with the next one.
            state = PREVIEW;
            CameraManager.instance.requestPreviewFrame(decodeHandler(), R.id.decode);
        }
    }

    // Hands a scanned text to the browser, which loads it, and closes the scanner.
    public static void handleDecode(CameraActivity activity, String text) {
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
