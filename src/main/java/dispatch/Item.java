/*
 * An item that carries only the int id given at construction.
 */
package dispatch;

public final class Item {
    public final int id;

    public Item(int id) {
        this.id = id;
    }
}
