package app.webview;

import android.app.Fragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import event.Session;

/**
 * Lists of fragments by key (TaskRunner kind 4), and a budget of sessions it hands out
 * (TaskRunner kind 6): at most the capacity it is made with.
 */
public final class ListRegistry {
    public final Map<String, LinkedList<Fragment>> map = new HashMap<>();
    private final int capacity;
    private int handedOut;

    public ListRegistry(int capacity) {
        this.capacity = capacity;
    }

    public static void attach(LinkedList<Fragment> list, Fragment fragment) {
        synchronized (list) {
            list.add(fragment);
        }
    }

    // A new session while fewer than the capacity were handed out, else null.
    public synchronized Session getSession() {
        if (handedOut >= capacity) return null;
        handedOut++;
        return new Session();
    }
}
