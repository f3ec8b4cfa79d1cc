package app.browser2;

import android.content.DialogInterface;

import app.browser.MessageDialog;

/** The geolocation prompt's deny button: answers the prompt that its dialog's allow button holds. */
public final class GeolocationDenyListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChromeClient client;

    public GeolocationDenyListener(int kind, ChromeClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GeolocationPromptListener prompt = (GeolocationPromptListener) ((MessageDialog) dialog).positiveListener;
        prompt.callback.invoke(prompt.origin, false, false);
    }
}
