package core;

/** Holds the component that the footer's confirm button started, until cancel or retry resets it. */
public final class ComponentRegistry {
    public static Object instance;

    public static void reset() {
        instance = null;
    }
}
