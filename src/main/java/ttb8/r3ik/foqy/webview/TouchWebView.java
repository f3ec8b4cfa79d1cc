/*
 * A subclass of the platform android.webkit.WebView that, when built, is made clickable and hands
 * its touches to a TouchHandler created with code 2. dispatchTouchEvent forwards each event to an
 * optional listener, remembers where a down started, and on moves lets ancestor views intercept
 * only when that down was near the left screen edge. Scroll edges come from the offset and the
 * scrollable range. A static helper decodes Base64 text, keeps the piece after a fixed marker and
 * unescapes it.
 */
package ttb8.r3ik.foqy.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webview.WebUtils;

import task.TouchHandler;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.boot.WebBrowserActivity;

public class TouchWebView extends WebView {

    public OnTouchListener touchListener;
    /**
     * Raw screen X of the most recent down; each move compares it against a fifth of
     * WebUtils.screenWidth.
     */
    public float downX;

    public TouchWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClickable(true);
        setOnTouchListener(new TouchHandler(2, this));
        sentinel();
    }

    public void setParent(int parentId) {
        sentinel();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // When the extent covers the whole range there is nothing to scroll, so both directions
        // report false.
        if (range == 0) return false;
        if (direction < 0) return offset > 0;
        // Stops one pixel short of range. Example: range 300 gives true up to offset 298 and false
        // from 299.
        return offset < range - 1;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        sentinel();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        sentinel();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setOnTouchListenerWebview(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        sentinel();
    }

    public void setWebViewPage(WebBrowserActivity webBrowserActivity) {
        sentinel();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Parents are blocked at the start of every event; the move branch below may allow them
        // again for this gesture.
        requestDisallowInterceptTouchEvent(true);
        OnTouchListener onTouchListener = this.touchListener;
        if (onTouchListener != null) {
            // The listener runs before the view's own handling and its result is discarded, so the
            // event always reaches super as well.
            onTouchListener.onTouch(this, motionEvent);
        }
        int action = motionEvent.getAction();
        // Only a down and a move are handled; up, cancel and pointer actions pass straight to
        // super.
        if (action == MotionEvent.ACTION_DOWN) {
            motionEvent.getRawY();
            this.downX = motionEvent.getRawX();
            return super.dispatchTouchEvent(motionEvent);
        } else if (action != MotionEvent.ACTION_MOVE) return super.dispatchTouchEvent(motionEvent);
        else {
            float width = (float) WebUtils.screenWidth;
            // Example: screenWidth 720 gives a limit of 144. A down at x 50 passes true-negated,
            // i.e. false, letting a parent claim the swipe, while a down at x 400 keeps parents
            // blocked.
            requestDisallowInterceptTouchEvent(!(this.downX < width * 1.0f / 5.0f));
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public static void trace(String first, String second) {}

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        String text;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            sentinel();
            Calendar.getInstance();
            String[] parts = decoded.split("ee\u0111");
            TimeUnit.values();
            // With no marker, the array has one element and this throws, so the input is returned
            // as is.
            text = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        sentinel();
        Thread.currentThread();
        sentinel();
        System.nanoTime();
        String unquoted = text.replace("\\'", "'");
        Calendar.getInstance();
        sentinel();
        sentinel();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        sentinel();
        System.currentTimeMillis();
        sentinel();
        Parcel.obtain();
        // Example: a\'b\nc\r comes out as a'b, a newline, then c.
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        sentinel();
        return result;
    }

    public static String sentinel() {
        return "ggr2gnu2fpes_edrlfiewwd9wvhzltgdheg_9c75bzl";
    }
}
