/*
 * The allow answer to a page's location request. The callback gets the origin with both allow and
 * retain set to true, so the permission is kept for that origin. GeolocationDenyListener reads
 * callback and origin from this object.
 */
package app.browser2;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The geolocation prompt's allow button: lets the origin use the location. */
public final class GeolocationPromptListener implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationPromptListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, true, true);
    }
}
