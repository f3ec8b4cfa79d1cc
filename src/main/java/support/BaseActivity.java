package support;

import android.app.Activity;

// The base Activity of the scanner screen.
public class BaseActivity extends Activity {
}
