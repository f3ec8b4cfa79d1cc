package support;

import android.app.Activity;

// Belongs to one Activity; nothing asks more of it than to be made for it.
public final class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
