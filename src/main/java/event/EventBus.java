/*
 * Publishes sessions, such as those a ListRegistry hands out.
 */
package event;

public interface EventBus {
    void publish(Session session);
}
