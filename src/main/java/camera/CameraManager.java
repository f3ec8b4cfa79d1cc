package camera;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Application context;
    public final FrameCallback frameCallback = new FrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();
    // One-shot preview callbacks exist from API 3 on.
    public final boolean useOneShot = Build.VERSION.SDK_INT > 3;
    public boolean previewing;

    public CameraManager(Application context) {
        this.context = context;
    }

    // Opens the camera if it is closed, shows its preview on the holder and starts the preview.
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    // The square, centred on the screen, that the user aims the code into: 3/4 of the shorter side.
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    // The framing rectangle in the coordinates of a preview frame of the given size.
    public Rect getFramingRectInPreview(int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = getFramingRect();
        return new Rect(rect.left * width / metrics.widthPixels, rect.top * height / metrics.heightPixels,
                rect.right * width / metrics.widthPixels, rect.bottom * height / metrics.heightPixels);
    }

    // Sends the next preview frame to the handler as the given message.
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            frameCallback.handler = handler;
            frameCallback.message = message;
            if (useOneShot) {
                camera.setOneShotPreviewCallback(frameCallback);
            } else {
                camera.setPreviewCallback(frameCallback);
            }
        }
    }

    // Starts a focus pass; the handler gets the message once it ends.
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            focusCallback.handler = handler;
            focusCallback.message = message;
            camera.autoFocus(focusCallback);
        }
    }
}
