/*
 * Receives items; ItemBinding's holder keeps the dispatcher its waiting ids go to.
 */
package dispatch;

public interface Dispatcher {
    void dispatch(Item item);
}
