package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.boot.WebBrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {

    public final WebBrowserActivity owner;

    public static void ignore(String first, String second) {
    }

    public EnterKeyListener(WebBrowserActivity owner) {
        super();
        this.owner = owner;
        fillerString();
    }

    public static String decodeSegments(String encoded) {
        int flags = 0;
        String segment;
        try {
            segment = new String(Base64.decode(encoded, flags)).split("üfĉ")[1];
        } catch (Exception e) {
            return encoded;
        }
        segment = segment.replace("\\\'", "\'");
        return segment.replace("\\n", "\n").replace("\\r", "");
    }

    public static String fillerString() {
        return "fy6qul8pcerj668_s78y3hz";
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter key pressed down: load the typed address
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.owner.loadUrl(this.owner.urlInput.getText().toString());
        }
        return false;
    }
}
