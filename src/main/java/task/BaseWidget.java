package task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The base of EncodedTextView: a TextView that takes its attributes, text included, from XML.
 */
public class BaseWidget extends TextView {
    public BaseWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
