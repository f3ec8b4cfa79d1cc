package task;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * A web view's touch listener: a press or release gives the web view focus, so that a text
 * field on the page can take input. Kind 2 is a system web view; kind 3 an X5 one, whose
 * touches land on getView(). It consumes nothing, so the web view still gets every touch.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public TouchHandler(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            View target = kind == 3 ? ((WebView) view).getView() : view;
            if (!target.hasFocus()) target.requestFocus();
        }
        return false;
    }
}
