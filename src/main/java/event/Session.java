package event;

/**
 * A session that a ListRegistry hands out and an EventBus publishes (TaskRunner kind 6).
 */
public final class Session {
}
