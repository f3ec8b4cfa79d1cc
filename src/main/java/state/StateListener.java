/*
 * Gets told about each change of a ClientState, which is passed in whole.
 */
package state;

public interface StateListener {
    void onChanged(ClientState state);
}
