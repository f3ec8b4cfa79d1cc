package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands the next preview frame (data, width, height) to the handler that asked for it.
public final class FrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!CameraManager.instance.useOneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
