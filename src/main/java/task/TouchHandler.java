package task;

import android.view.MotionEvent;
import android.view.View;

/**
 * A web view's touch listener: a press or a release gives the web view focus when it has none,
 * so that a text field on the page can take input. Kind 2 is on a system web view, kind 3 on
 * the touched inner view of an X5 one, whose wrapper hands the focus on to that inner view. It
 * consumes nothing, so the web view still gets every touch.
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
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
