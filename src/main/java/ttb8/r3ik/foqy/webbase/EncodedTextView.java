/*
 * A BaseWidget subclass whose own code is a static decoder. Base64 text is decoded and split on a
 * fixed marker, and the piece after the first marker is unescaped: \' becomes a quote, \n a
 * newline, and \r is removed. Any failure returns the input unchanged.
 */
package ttb8.r3ik.foqy.webbase;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;

import task.BaseWidget;

import java.util.Collections;
import java.util.concurrent.Executors;

public class EncodedTextView extends BaseWidget {

    public static void trace(String first, String second) {}

    public EncodedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        sentinel();
    }

    public static String sentinel() {
        return "xahzabo_3iq5uk2gdqxrf76kfed9460h8ocmsa";
    }

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        String text;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            sentinel();
            trace("\ue7c8f\u010f", "\ue7c8f\u010f");
            String[] parts = decoded.split("\ue7c8f\u010f");
            Collections.emptySet();
            // Only parts[1] is kept, so any text after a second marker is dropped. A missing
            // marker makes this index throw and falls through to the catch.
            text = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        Parcel.obtain();
        sentinel();
        Looper.getMainLooper();
        sentinel();
        trace("'", "'");
        String unquoted = text.replace("\\'", "'");
        sentinel();
        Looper.getMainLooper();
        sentinel();
        Executors.defaultThreadFactory();
        String withNewlines = unquoted.replace("\\n", "\n");
        sentinel();
        trace("\\r", "\\r");
        sentinel();
        trace("", "");
        // Escaped carriage returns are deleted rather than converted, so a \r\n pair in the text
        // ends up as a single newline.
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        sentinel();
        return result;
    }
}
