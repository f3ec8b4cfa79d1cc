package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands the next preview frame (data, width, height) to the handler that asked for it.
public final class PreviewBuffer implements Camera.PreviewCallback {
    public Handler callback;
    public int index;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!CameraManager.instance.useOneShot) {
            camera.setPreviewCallback(null);
        }
        if (callback != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            callback.obtainMessage(index, size.width, size.height, data).sendToTarget();
            callback = null;
        }
    }
}
