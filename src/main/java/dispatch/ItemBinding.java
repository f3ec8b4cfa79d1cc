package dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the items still waiting to go to the holder's dispatcher (TaskRunner kind 5).
 */
public final class ItemBinding {
    public final Holder holder;
    public final List<Integer> items = new ArrayList<>();

    public ItemBinding(Holder holder) {
        this.holder = holder;
    }

    public static final class Holder {
        public Dispatcher dispatcher;
    }
}
