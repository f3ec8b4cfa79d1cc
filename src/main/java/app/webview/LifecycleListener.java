package app.webview;

// Marks a screen of the app that follows its own lifecycle (the scanner).
public interface LifecycleListener {
}
