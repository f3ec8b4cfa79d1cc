package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.task.TaskRunner;

/**
 * Watches one activity, by its token (TaskRunner kind 1 sets it). When that activity is
 * destroyed it stops watching and unregisters itself on the main thread (TaskRunner kind 2).
 */
public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity != null && activity == destroyed.getActivityToken()) {
            activity = null;
            new Handler(Looper.getMainLooper()).post(new TaskRunner(this, 2, destroyed.getApplication()));
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
    }
}
