/*
 * Handles taps on the scanner's controls. The kind fixed at construction chooses what a tap does,
 * and all its work goes through the CameraActivity it holds.
 */
package listener;

import android.content.Intent;
import android.view.View;

import app.boot.scanner.activity.CameraActivity;

// The scanner's controls: 0 picks an image to decode, 1 switches the flash, 2 (the label at the
// top) leaves the scanner.
public final class ScannerClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int kind;

    public ScannerClickListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chosen image comes back to the activity's onActivityResult under request
                // code 100.
                activity.startActivityForResult(intent, 100);
                break;
            }
            case 1:
                // The flag is flipped before toggleFlash so that the call sees the new wanted
                // state.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                break;
            // Any kind other than 0 or 1 closes the scanner.
            default:
                activity.finish();
                break;
        }
    }
}
