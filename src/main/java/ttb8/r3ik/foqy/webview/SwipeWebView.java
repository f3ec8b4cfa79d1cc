/*
 * A BaseWebView subclass that decides, per gesture, whether ancestor views may take a touch away
 * from it, based on where the finger first went down. dispatchTouchEvent first blocks interception
 * and passes every event to an optional listener. It records the raw X on a down. On each move it
 * lets parents intercept only when that down lay in the left fifth of WebUtils.screenWidth.
 * canScrollHorizontally reports the edges from the scroll offset and range.
 */
package ttb8.r3ik.foqy.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import app.webview.WebUtils;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.boot.WebBrowserActivity;
import ttb8.r3ik.foqy.webbase.BaseWebView;

public class SwipeWebView extends BaseWebView {
    /**
     * Raw screen X of the latest ACTION_DOWN, read on each following ACTION_MOVE. It keeps its old
     * value until the next down.
     */
    public float downX;
    /**
     * Optional listener that sees every event before the view does. Its return value is ignored,
     * so it cannot consume events.
     */
    public OnTouchListener touchListener;

    public SwipeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        sentinel2();
    }

    public void setParent(int parentId) {
        sentinel2();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        // How far the content can scroll sideways. Zero means the content fits, so neither
        // direction can scroll.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) return offset > 0;
        // The last pixel already counts as the end. Example: with range 500 this is true only up
        // to offset 498.
        return offset < range - 1;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        sentinel2();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        sentinel2();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    public void setOnTouchListenerWebview(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        sentinel2();
    }

    public void setWebViewPage(WebBrowserActivity webBrowserActivity) {
        sentinel2();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Set on every event, so each gesture starts with parents blocked; only the move branch
        // can lift this.
        requestDisallowInterceptTouchEvent(true);
        OnTouchListener onTouchListener = this.touchListener;
        if (onTouchListener != null) {
            onTouchListener.onTouch(this, motionEvent);
        }
        int action = motionEvent.getAction();
        // Only a down and a move are handled; everything else passes through.
        if (action == MotionEvent.ACTION_DOWN) {
            motionEvent.getRawY();
            this.downX = motionEvent.getRawX();
            return super.dispatchTouchEvent(motionEvent);
        } else if (action != MotionEvent.ACTION_MOVE) return super.dispatchTouchEvent(motionEvent);
        else {
            float width = (float) WebUtils.screenWidth;
            // Example: with screenWidth 1080 the limit is 216. A down at x 100 lets parents
            // intercept the moves, while a down at x 500 keeps them blocked. If screenWidth is 0,
            // downs at x 0 or more stay blocked.
            requestDisallowInterceptTouchEvent(!(this.downX < width * 1.0f / 5.0f));
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public static void trace2(String first, String second) {}

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText2(String encoded) {
        String text;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            sentinel2();
            Locale.getDefault();
            // A missing marker makes index 1 throw, and the catch returns the input unchanged.
            text = decoded.split("c\u00fa\u0111")[1];
        } catch (Exception e) {
            sentinel2();
            return encoded;
        }
        Looper.getMainLooper();
        sentinel2();
        Collections.emptySet();
        sentinel2();
        trace2("'", "'");
        String unquoted = text.replace("\\'", "'");
        Executors.defaultThreadFactory();
        sentinel2();
        VelocityTracker.obtain();
        sentinel2();
        trace2("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        sentinel2();
        trace2("\\r", "\\r");
        sentinel2();
        VelocityTracker.obtain();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        sentinel2();
        return result;
    }

    public static String sentinel2() {
        return "d9k7q_oibn807zwvhtagv5a_uuvisaxcind0598ng";
    }
}
