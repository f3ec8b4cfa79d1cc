package app.webview;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's one dispatcher: runs background work on its own thread and takes the app's events. */
public final class EventDispatcher {
    private static EventDispatcher instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Object lastEvent;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    // A Runnable is run in the background; any other event is kept as the last one posted.
    public void post(Object event) {
        if (event instanceof Runnable) {
            execute((Runnable) event);
        } else {
            lastEvent = event;
        }
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
