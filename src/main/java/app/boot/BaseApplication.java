/*
 * Stores the application object in a static Context field when the process starts. The two flags
 * start false and are not set here.
 */
package app.boot;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    public static Context appContext;
    public static boolean debugEnabled;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
