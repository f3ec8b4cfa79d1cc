/*
 * Looks up the hardware service's setFlashlightEnabled once, through reflection, when the class
 * loads. It keeps the service object and method for later calls through invoke.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

// The hardware service's flashlight switch on the platforms that still have it; null elsewhere.
public final class FlashlightService {
    public static Object target;
    public static Method method;

    static {
        // Any missing class, method or service lands in the catch, which leaves target null so
        // callers can tell the switch is absent.
        try {
            Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            Object service = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            method = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
            target = service;
        } catch (Exception e) {
            target = null;
        }
    }

    /**
     * Returns the method's result, or null both when the call throws and when the method returns
     * nothing.
     */
    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
