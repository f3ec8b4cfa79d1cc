/*
 * Runs one deferred job chosen by kind, casting target to the type that kind expects; kinds other
 * than 10, 11 and 12 do nothing. For kinds 10 and 11, target is a TaskRunner whose first slot
 * holds the X5 or system download starter and whose second holds the failed URL. The job reaches
 * the activity through the starter and shows a message. For kind 12, the image is decoded on
 * whatever thread calls run, and the result is then handed to the UI thread.
 */
package app.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.boot.scanner.activity.CameraActivity;
import app.browser.DownloadStarter;
import app.main.R;
import app.webview.WebUtils;
import decode.CameraHandler;
import dialog.X5DownloadStarter;

// 10, 11: tells the user that the download of a TaskRunner (kind 8, 9) failed.
// 12: decodes the image picked in the scanner, off the main thread.
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10: {
                TaskRunner task = (TaskRunner) target;
                downloadFailed(((X5DownloadStarter) task.first).browser, (String) task.second);
                break;
            }
            case 11: {
                TaskRunner task = (TaskRunner) target;
                downloadFailed(((DownloadStarter) task.first).activity, (String) task.second);
                break;
            }
            case 12:
                decodePicked((CameraActivity) target);
                break;
        }
    }

    private static void downloadFailed(Activity browser, String url) {
        // The resource string is a format whose placeholder receives the URL.
        WebUtils.showMessage(browser, String.format(browser.getString(R.string.download_failed), url));
    }

    private static void decodePicked(final CameraActivity activity) {
        String text;
        try {
            // decodeFile returns null for a missing or unreadable file. getWidth then throws
            // NullPointerException, which the catch below reports as a failed scan.
            Bitmap bitmap = BitmapFactory.decodeFile(activity.selectedPath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel: a 1000 by 800 image needs 800,000 ints, about 3.2 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            // QRCodeReader reads only QR codes. An image without one makes decode throw, which
            // also lands in the catch.
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // No readable image at that path, or no code in it.
            text = null;
        }
        // Copied into a final local so the lambda can capture it.
        final String result = text;
        activity.runOnUiThread(() -> {
            // The progress dialog closes on both outcomes before the result is used.
            activity.progressDialog.dismiss();
            if (result != null) {
                CameraHandler.handleDecode(activity, result);
            } else {
                WebUtils.showMessage(activity, activity.getString(R.string.scan_image_failed));
            }
        });
    }
}
