package camera;

import android.hardware.Camera;
import android.os.Handler;

// When a focus pass ends, tells the handler after a pause so that it can ask for the next one.
public final class FocusCallback implements Camera.AutoFocusCallback {
    public static final long INTERVAL_MS = 1500L;
    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(message, success), INTERVAL_MS);
            handler = null;
        }
    }
}
