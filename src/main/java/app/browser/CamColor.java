package app.browser;

import app.main.R;

// The attributes ViewfinderView reads, in the order of its indices.
public final class CamColor {
    public static final int[] attributes = R.styleable.ViewfinderView;
}
