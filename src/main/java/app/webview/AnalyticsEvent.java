/*
 * An immutable event that carries a single integer code.
 */
package app.webview;

public final class AnalyticsEvent {
    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
