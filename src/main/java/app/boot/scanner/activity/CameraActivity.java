/*
 * Runs a camera scan screen. onCreate makes sure the shared CameraManager singleton exists and
 * wires three controls to ScannerClickListener with indexes 0 to 2. The camera driver is opened
 * either in onResume, when the surface already exists, or in surfaceCreated, and a CameraHandler
 * is created after a successful open. onPause tears this down in reverse order: it turns the flash
 * off, stops the preview and detaches its callbacks, ends the decode thread, then releases the
 * camera. onActivityResult turns a picked document into a media file path, shows a blocking
 * progress dialog and posts a DeferredTask. The static CameraManager.camera is shared by these
 * methods and toggleFlash.
 */
package app.boot.scanner.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.DeferredTask;

import support.ActivityHelper;
import support.BaseActivity;

import app.webview.EventDispatcher;
import app.webview.LifecycleListener;

import camera.FocusCallback;
import camera.CameraManager;
import camera.FrameCallback;
import camera.FlashlightService;

import decode.CameraHandler;
import decode.DecodeThread;

import listener.ScannerClickListener;

import java.io.IOException;

import app.main.R;

import app.boot.EncodedStringDecoder;
import app.boot.scanner.view.ViewfinderView;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, LifecycleListener {

    /**
     * Non-null only between a successful driver open and onPause; onPause uses its presence to
     * decide whether the decode thread must be shut down.
     */
    public CameraHandler cameraHandler;
    public ViewfinderView viewfinder;
    public RelativeLayout pickImageButton;
    public RelativeLayout flashButton;
    public TextView statusLabel;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume opens the
     * driver itself or waits for the surface callback.
     */
    public boolean surfaceReady;
    public boolean resumed;
    public final ActivityHelper helper = new ActivityHelper(this);
    public ProgressDialog progressDialog;
    /**
     * Desired flash state: callers flip it first, then call toggleFlash, which reads it.
     */
    public boolean flashOn = false;
    public String selectedPath;

    // Applies the current flashOn state to the camera and the flash button.
    public final void toggleFlash() {
        // Opens the camera if none is held, so the flash can be set before preview starts; the
        // handle goes into the shared static so onPause releases it.
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera camera = CameraManager.camera;
        Camera.Parameters parameters;
        String flashMode;
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
            parameters = camera.getParameters();
            flashMode = EncodedStringDecoder.decodeString(decodeText(""));
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
            parameters = camera.getParameters();
            flashMode = "off";
        }
        // Parameters are read, changed and written back in one pass; a change to the copy has no
        // effect until setParameters applies it.
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        CameraActivity.emptyString();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 marks the image pick; every other result passes straight to super.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri uri = data.getData();
            String filePath = null;
            try {
                // The document id is split on its colon and the part after it is used as the media
                // row id, or the whole id when there is no colon; for example "a:42" gives "42".
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String id = split != null ? (split.length > 1 ? split[1] : split[0]) : null;

                String[] projection = {
                        EncodedStringDecoder.decodeString(CameraActivity.decodeText(""))
                };

                String decSelection = EncodedStringDecoder.decodeString(CameraActivity.decodeText(
                        ""));

                String[] selectionArgs = new String[]{id};

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, decSelection, selectionArgs, null);

                // Only the first matching row is read; if there is no row, filePath stays null.
                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            } catch (Exception e) {
                filePath = null;
            }
            selectedPath = filePath;
            // The dialog is built once and reused across picks; setCancelable(false) keeps the
            // back key from closing it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage(EncodedStringDecoder.decodeString(decodeText("")));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Work on selectedPath is handed to the event dispatcher as task code 12 with this
            // activity, outside this callback.
            EventDispatcher.getInstance().post(new DeferredTask(12, this));
        }
        super.onActivityResult(requestCode, resultCode, data);
        CameraActivity.emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void trace(String name, String arg) {
    }

    /**
     * Base64-decodes the input, splits it on a separator and keeps the second piece, then
     * unescapes quotes; any exception, such as bad Base64 or fewer than two pieces, returns the
     * input unchanged.
     */
    public static String decodeText(String encoded) {String decoded;
        try {
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            String[] parts = new String(data).split("");
            decoded = parts[1];
            decoded = decoded.replace("\\'", "'");
            CameraActivity.emptyString();
        } catch (Exception e) {
            return encoded;
        }
        decoded = decoded.replace("", "\n");
        CameraActivity.emptyString();
        CameraActivity.emptyString();
        return decoded.replace("", "");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // Initialize Camera
        Application app = getApplication();
        // Created on first use with the application context, so one manager is shared across
        // activity instances.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(app);
        }
        
        // Find controls using IDs
        viewfinder = findViewById(R.id.viewfinder_view);
        pickImageButton = findViewById(R.id.pick_image_button);
        flashButton = findViewById(R.id.flash_button);
        statusLabel = findViewById(R.id.status_label);

        // The index tells the shared listener which control was tapped: 0 pick image, 1 flash, 2
        // status label.
        pickImageButton.setOnClickListener(new ScannerClickListener(this, 0));
        flashButton.setOnClickListener(new ScannerClickListener(this, 1));
        statusLabel.setOnClickListener(new ScannerClickListener(this, 2));

        surfaceReady = false;
        CameraActivity.emptyString();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CameraActivity.emptyString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flash is switched off while the camera is still open; flashOn ends false, so the
        // next toggle starts from off.
        if (flashOn) {
            flashOn = !flashOn;
            toggleFlash();
        }
        
        if (cameraHandler != null) {
            // The handler is marked DONE before the preview and decode thread are stopped.
            cameraHandler.state = CameraHandler.DONE;
            CameraManager cm = CameraManager.instance;
            Camera camera = CameraManager.camera;
            
            if (camera != null) {
                if (cm.previewing) {
                    // The per-frame preview callback is cleared only when useOneShot is false.
                    if (!cm.useOneShot) {
                        camera.setPreviewCallback(null);
                    }
                    camera.stopPreview();
                    // Clearing handler and message on the frame and focus callbacks leaves them no
                    // reference to the handler being torn down.
                    FrameCallback pb = cm.frameCallback;
                    pb.handler = null;
                    pb.message = 0;
                    FocusCallback ch = cm.focusCallback;
                    ch.handler = null;
                    ch.message = 0;

                    cm.previewing = false;
                }
            }

            DecodeThread thread = cameraHandler.thread;
            // Waits until the decode thread's handler exists before sending quit, then joins so
            // the thread has ended before queued results are removed; interruptions are ignored.
            try { thread.ready.await(); } catch (InterruptedException e) {}
            Message.obtain(thread.handler, R.id.quit).sendToTarget();
            try { thread.join(); } catch (InterruptedException e) {}

            // Drops decode results already queued, so none reach a handler that is about to be
            // discarded.
            cameraHandler.removeMessages(R.id.decode_succeeded);
            cameraHandler.removeMessages(R.id.decode_failed);

            // A null handler lets onResume or surfaceCreated build a fresh one.
            cameraHandler = null;
        }

        // Close camera
        if (CameraManager.camera != null) {
            // When a flashlight target exists, it is called with false before the camera is
            // released.
            if (FlashlightService.target != null) {
                Object[] invokeArgs = {Boolean.FALSE};
                FlashlightService.invoke(FlashlightService.method, FlashlightService.target, invokeArgs);
            }
            
            // Releasing and nulling the shared camera lets toggleFlash or openDriver open it again
            // later.
            CameraManager.camera.release();
            CameraManager.camera = null;
        }
        
        CameraActivity.emptyString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface outlived the pause, the driver is opened now; otherwise this activity
        // registers for surface callbacks and waits for surfaceCreated.
        if (surfaceReady) {
            boolean driverOpened = true;
            try {
                CameraManager.instance.openDriver(holder);
            } catch (IOException | RuntimeException e) {
                // A failed open leaves cameraHandler null, so no decoding starts.
                driverOpened = false;
            }
            if (driverOpened && cameraHandler == null) {
                cameraHandler = new CameraHandler(this, null, null);
            }
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        CameraActivity.emptyString();

        String audioStr = "";
        audioStr = decodeText(audioStr);
        AudioManager am = (AudioManager) getSystemService(EncodedStringDecoder.decodeString(audioStr));
        am.getRingerMode();

        // Set only after the camera setup has been attempted.
        resumed = true;
        CameraActivity.emptyString();
    }

    // SurfaceHolder.Callback implementation
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraActivity.emptyString();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady is set before the open, so a failed open still counts the surface as ready
        // and the next onResume retries the open.
        if (!surfaceReady) {
            surfaceReady = true;
            try {
                CameraManager.instance.openDriver(holder);
            } catch (IOException | RuntimeException e) {
                CameraActivity.emptyString();
                return;
            }
            if (cameraHandler == null) {
                cameraHandler = new CameraHandler(this, null, null);
            }
        }
        CameraActivity.emptyString();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then registers for callbacks again instead of opening the driver
        // directly.
        surfaceReady = false;
        CameraActivity.emptyString();
    }

}
