package state;

/**
 * The state of a web view's client; its listener hears each change.
 */
public final class ClientState {
    public StateListener listener;
}
