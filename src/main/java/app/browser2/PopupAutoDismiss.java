package app.browser2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

/** Closes a popup on the main thread a few seconds after it was shown. */
public final class PopupAutoDismiss extends Thread {
    public final PopupWindow popup;

    public PopupAutoDismiss(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        SystemClock.sleep(3000);
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
