/*
 * Checks a set of runtime permissions through CompatUtils. The check fails on the first one that
 * is not granted.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import compat.util.CompatUtils;

public final class PermissionUtils {

    /**
     * Needs every listed permission granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (CompatUtils.checkContextPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
