package app.task;

/**
 * A page's saved state: its URL, the scroll position and whether the page counts as loaded.
 */
public final class BrowserState {
    public String url;
    public int scrollX;
    public int scrollY;
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    // Puts the page back at the given scroll position; it counts as loaded unless it is still
    // loading or has failed.
    public void restore(int scrollX, int scrollY, boolean loading, boolean failed) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.loaded = !loading && !failed;
    }
}
