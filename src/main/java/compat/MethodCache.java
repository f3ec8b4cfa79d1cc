package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The platform's ActivityThread.performStopActivity, found once: primary takes
 * (token, saveState, reason), fallback (token, saveState). A form the platform lacks stays null.
 */
public final class MethodCache {
    public static final Method primary = find(IBinder.class, boolean.class, String.class);
    public static final Method fallback = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable absent) {
            return null;
        }
    }
}
