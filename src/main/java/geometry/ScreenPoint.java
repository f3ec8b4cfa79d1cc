package geometry;

// A point inside the framing rectangle, in screen pixels.
public final class ScreenPoint {
    public final float x;
    public final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
