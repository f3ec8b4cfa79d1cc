package app.task;

import android.view.View;

import state.ClientState;

/**
 * A web view with its client state, the browser state attached to it and the task that will
 * attach the next one (TaskRunner kind 0).
 */
public final class WebViewHolder {
    public ClientState state;
    public View view;
    public BrowserState browserState;
    public Runnable pending;
}
