/*
 * Reloads the page from the footer's confirm button. It swaps which footer button is enabled, then
 * records itself in ComponentRegistry so cancel or retry can clear it later.
 */
package task;

import android.view.View;

import app.boot.WebBrowserActivity;
import core.ComponentRegistry;

/** The footer's confirm button: kind 2 loads the page again and registers that retry. */
public final class TaskClickListener implements View.OnClickListener {
    public final WebBrowserActivity activity;
    public final String url;
    public final int kind;

    public TaskClickListener(WebBrowserActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Kinds other than 2 do nothing on a tap.
        if (kind == 2) {
            // Confirm is disabled until cancel or retry resets things, so repeated taps can't
            // start overlapping loads.
            activity.confirmButton.setEnabled(false);
            activity.cancelButton.setEnabled(true);
            ComponentRegistry.instance = this;
            activity.loadUrl(url);
        }
    }
}
