package geometry;

// A point inside the framing rectangle, in screen pixels.
public final class WebViewHolder {
    public final float x;
    public final float y;

    public WebViewHolder(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
