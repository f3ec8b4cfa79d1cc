package androidx.fragment.app;

/**
 * A fragment that a ListRegistry list holds (TaskRunner kind 4).
 */
public class u_2 {
}
