/*
 * Runs TaskRunner in each of its forms, most of them chosen by an int argument to the constructor,
 * and checks the objects each form changes. The forms cover view holders, activity lifecycle
 * callbacks and tokens, list registries, item bindings and event buses. Each test builds real
 * Robolectric activities or plain objects, runs the task and asserts on the fields it touched.
 * Further tests cover the edge-swipe and horizontal-scroll rules of the two web view classes,
 * EncodedTextView, and WebUtils.putSetting and showMessage. The tests set static state directly
 * (WebUtils.screenWidth, WebUtils.settingsMap) and check MethodCache.fallback as a precondition.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import android.app.Fragment;
import app.webview.ListRegistry;
import app.webview.WebUtils;
import compat.ActivityCallbacks;
import compat.MethodCache;
import dispatch.Item;
import dispatch.ItemBinding;
import event.EventBus;
import event.Session;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import state.ClientState;
import ttb8.r3ik.foqy.webbase.EncodedTextView;
import ttb8.r3ik.foqy.webview.SwipeWebView;
import ttb8.r3ik.foqy.webview.TouchWebView;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerKindsTest {

    @Test
    public void kind0AttachesLoadedOrRestorableStateOnlyToAnAttachedView() {
        // setupActivity runs the activity to resumed, and making the view its content attaches it
        // to a window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        View attached = new View(activity);
        activity.setContentView(attached);
        List<ClientState> heard = new ArrayList<>();
        WebViewHolder holder = new WebViewHolder();
        ClientState clientState = new ClientState();
        // Collects each ClientState the task notifies; the last assertion expects three entries.
        clientState.listener = heard::add;
        holder.state = clientState;
        holder.view = attached;
        BrowserState loaded = new BrowserState();
        // A restored state keeps its scroll position: scrollY 7 is still 7 after the run.
        loaded.restore(5, 7, false, false);
        // The holder's pending task is the task itself, and running it clears the field.
        holder.pending = new TaskRunner(holder, 0, loaded);
        holder.pending.run();
        assertSame(loaded, holder.browserState);
        assertEquals(7, loaded.scrollY);
        assertNull(holder.pending);

        // A state with only a URL becomes loaded on attach, and its scrollY is reset from 40 to 0.
        BrowserState withUrl = new BrowserState();
        withUrl.url = "http://127.0.0.1/page";
        withUrl.scrollY = 40;
        new TaskRunner(holder, 0, withUrl).run();
        assertSame(withUrl, holder.browserState);
        assertTrue(withUrl.isLoaded());
        assertEquals(0, withUrl.scrollY);

        // An empty state, with neither a URL nor a restore, leaves the holder's browserState as it
        // was.
        new TaskRunner(holder, 0, new BrowserState()).run();
        assertSame(withUrl, holder.browserState);

        BrowserState notShown = new BrowserState();
        notShown.url = "http://127.0.0.1/other";
        // A view never added to a window, with holder.state null: the state is not attached and
        // not loaded.
        holder.view = new View(activity);
        holder.state = null;
        new TaskRunner(holder, 0, notShown).run();
        assertSame(withUrl, holder.browserState);
        assertFalse(notShown.isLoaded());
        // One entry for each of the first three runs, the empty state included; the last run had
        // no ClientState to notify.
        assertEquals(Collections.nCopies(3, clientState), heard);
    }

    @Test
    public void kinds1And2WatchAnActivityUntilItIsDestroyed() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        Application application = first.get().getApplication();
        ActivityCallbacks callbacks = new ActivityCallbacks();
        // The callbacks must be registered on the application to hear activity lifecycle events.
        application.registerActivityLifecycleCallbacks(callbacks);
        IBinder secondToken = second.get().getActivityToken();
        // Kind 1 watches the second activity's token, so destroying the first leaves
        // callbacks.activity untouched.
        new TaskRunner(secondToken, 1, callbacks).run();
        first.pause().stop().destroy();
        assertSame(secondToken, callbacks.activity);

        second.pause().stop().destroy();
        // Idling the main looper lets the destroy reach the callbacks, which then clear the
        // watched token.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callbacks.activity);

        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).setup();
        // Callbacks first, then the token, then 1: callbacks.activity is non-null after the third
        // activity is destroyed, so the run set it and the destroy did not clear it.
        new TaskRunner(callbacks, third.get().getActivityToken(), 1).run();
        third.pause().stop().destroy();
        assertNotNull("unregistered by kind 2", callbacks.activity);
    }

    @Test
    public void kind3StopsTheActivityOfAToken() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        IBinder token = controller.get().getActivityToken();
        ActivityThread thread = ActivityThread.currentActivityThread();
        // Precondition: no fallback has been cached yet.
        assertNull(MethodCache.fallback);
        // A third argument that is not an ActivityThread does nothing: no log line and the
        // activity stays resumed.
        new TaskRunner(token, 3, "not an ActivityThread").run();
        assertTrue(ShadowLog.getLogsForTag("").isEmpty());
        assertTrue(controller.get().isResumed());

        new TaskRunner(token, 3, thread).run();
        // With the real thread, the activity's client record must reach lifecycle state 5.
        assertEquals(5, thread.getActivityClient(token).getLifecycleState());

        new TaskRunner(new Binder(), 3, thread).run();
        // A token with no activity behind it produces exactly one log line.
        assertEquals(1, ShadowLog.getLogsForTag("").size());
    }

    @Test
    public void kind4AddsToTheListUnderItsKeyAndRejectsNull() {
        // ListRegistry is built with the argument 1.
        ListRegistry registry = new ListRegistry(1);
        Fragment first = new Fragment();
        // With no list registered under the key, kind 4 adds nothing and the map stays empty.
        new TaskRunner(registry, 4, first).run();
        assertTrue(registry.map.isEmpty());
        LinkedList<Fragment> list = new LinkedList<>();
        registry.map.put("", list);
        Fragment second = new Fragment();
        new TaskRunner(registry, 4, first).run();
        new TaskRunner(registry, 4, second).run();
        // Once a list is registered, each run appends its fragment in call order.
        assertEquals(Arrays.asList(first, second), list);
        // A null fragment throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new TaskRunner(registry, 4, null).run());
    }

    @Test
    public void kind5DispatchesAnItemAndDropsItsId() {
        List<Item> dispatched = new ArrayList<>();
        ItemBinding.Holder holder = new ItemBinding.Holder();
        holder.dispatcher = dispatched::add;
        ItemBinding binding = new ItemBinding(holder);
        // The ids still bound; a dispatched item's id is removed by value.
        binding.items.addAll(Arrays.asList(1, 2, 3));
        Item two = new Item(2);
        Item seven = new Item(7);
        new TaskRunner(binding, 5, two).run();
        new TaskRunner(binding, 5, seven).run();
        assertEquals(Arrays.asList(two, seven), dispatched);
        // Both items are dispatched in order, but only id 2 was present to remove, leaving 1 and
        // 3; id 7 leaves the list unchanged.
        assertEquals(Arrays.asList(1, 3), binding.items);
    }

    @Test
    public void kind6PublishesUpToTenSessionsThenThrows() {
        List<Session> published = new ArrayList<>();
        EventBus bus = published::add;
        // One task publishes a distinct Session per run for ten runs and throws on the eleventh,
        // while a fresh task can publish again, making eleven distinct sessions.
        TaskRunner task = new TaskRunner(bus);
        for (int i = 0; i < 10; i++) task.run();
        assertEquals(10, new HashSet<>(published).size());
        assertThrows(IllegalStateException.class, task::run);
        new TaskRunner(bus).run();
        assertEquals(11, new HashSet<>(published).size());
    }

    /**
     * Remembers the last value passed to requestDisallowInterceptTouchEvent; null until the first
     * call.
     */
    static final class Parent extends FrameLayout {
        Boolean disallow;
        Parent(Context context) { super(context); }
        @Override public void requestDisallowInterceptTouchEvent(boolean value) {
            disallow = value;
            super.requestDisallowInterceptTouchEvent(value);
        }
    }

    /**
     * Scroll metrics come from the public fields, and each focus request is counted and refused.
     */
    static final class SystemView extends TouchWebView {
        int range, extent, offset, focusRequests;
        SystemView(Context context) { super(context, null); }
        @Override protected int computeHorizontalScrollRange() { return range; }
        @Override protected int computeHorizontalScrollExtent() { return extent; }
        @Override protected int computeHorizontalScrollOffset() { return offset; }
        @Override public boolean requestFocus(int direction, Rect rect) { focusRequests++; return false; }
    }

    static final class X5View extends SwipeWebView {
        int focusRequests;
        X5View(Context context) { super(context, null); }
        @Override public boolean requestFocus(int direction, Rect rect) { focusRequests++; return false; }
    }

    /**
     * Sends DOWN, MOVE and UP, reading the parent's flag right after MOVE. With ACTION_DOWN 0, UP
     * 1 and MOVE 2, x is downX, downX + 80 for the move, then downX + 40, always at y 50.
     */
    private static Boolean swipe(Parent parent, View view, View touched, float downX) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        Boolean outcome = null;
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(now, now + action, action, downX + 40 * action, 50, 0);
            view.dispatchTouchEvent(event);
            // X5 hands touches on to getView(); Robolectric's web view gets no bounds to hit.
            if (touched != view) touched.dispatchTouchEvent(event);
            if (action == MotionEvent.ACTION_MOVE) outcome = parent.disallow;
        }
        return outcome;
    }

    @Test
    public void edgeSwipeFreesTheParentOnlyFromTheLeftFifthAndTouchesAskFocus() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Parent parent = new Parent(activity);
        SystemView system = new SystemView(activity);
        X5View x5 = new X5View(activity);
        parent.addView(system);
        parent.addView(x5);
        activity.setContentView(parent);
        try {
            for (View view : new View[]{system, x5}) {
                View touched = view == x5 ? x5.getView() : view;
                // With width 1080 the left fifth ends at 216, so a down at 200 leaves the parent
                // free (FALSE) and one at 300 blocks it (TRUE).
                WebUtils.screenWidth = 1080;
                assertEquals(Boolean.FALSE, swipe(parent, view, touched, 200));
                assertEquals(Boolean.TRUE, swipe(parent, view, touched, 300));
                WebUtils.screenWidth = 720;
                // With width 720 the fifth ends at 144, so the same down at 200 now blocks the
                // parent.
                assertEquals(Boolean.TRUE, swipe(parent, view, touched, 200));
            }
        } finally {
            // Reset so the static width does not carry into other tests.
            WebUtils.screenWidth = 0;
        }
        assertEquals("down and up of three swipes", 6, system.focusRequests);
        // The X5 view also counts six, from the touches passed to its getView().
        assertEquals(6, x5.focusRequests);
    }

    @Test
    public void canScrollHorizontallyLeavesOutTheLastPixel() {
        SystemView view = new SystemView(Robolectric.setupActivity(Activity.class));
        // Range minus extent is 600, and rightward scrolling is allowed only while offset is below
        // 599, so 598 passes and 599 does not; leftward needs offset above 0.
        view.range = 1000;
        view.extent = 400;
        view.offset = 598;
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));
        view.offset = 599;
        assertFalse(view.canScrollHorizontally(1));
        view.offset = 0;
        assertFalse(view.canScrollHorizontally(-1));
        // When extent equals range nothing scrolls, even at offset 5.
        view.extent = 1000;
        view.offset = 5;
        assertFalse(view.canScrollHorizontally(-1));
    }

    @Test
    public void encodedTextViewShowsTheTextOfItsXmlAttributes() {
        // The text given as the android:text attribute is shown as the view's text.
        EncodedTextView view = new EncodedTextView(Robolectric.setupActivity(Activity.class),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Saved pages").build());
        assertEquals("Saved pages", view.getText().toString());
    }

    @Test
    public void putSettingKeepsTheFirstValueAndUnpacksKeyValueForms() {
        // Nulled so putSetting starts from a fresh map.
        WebUtils.settingsMap = null;
        WebUtils.putSetting("home", "http://127.0.0.1/");
        WebUtils.putSetting("home", "http://127.0.0.1/second");
        // A bracketed key=value form stores only its value, with quotes stripped, as "title"
        // shows.
        WebUtils.putSetting("mode", "[mode=dark]");
        WebUtils.putSetting("title", "[title=\"My page\"]");
        // A null first value is kept as null against the later "late"; "broken=" adds no entry.
        WebUtils.putSetting("none", null);
        WebUtils.putSetting("none", "late");
        WebUtils.putSetting("broken", "broken=");
        Map<String, String> expected = new HashMap<>();
        expected.put("home", "http://127.0.0.1/");
        expected.put("mode", "dark");
        expected.put("title", "My page");
        expected.put("none", null);
        assertEquals(expected, WebUtils.settingsMap);
    }

    @Test
    public void showMessageToastsOnTheUiThreadFromAnActivityAndAtOnceFromAContext() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Called off the main thread with an activity, the toast is posted to the UI thread, so
        // none exists until the main looper is idled.
        Thread worker = new Thread(() -> WebUtils.showMessage(activity, "From activity"));
        worker.start();
        worker.join();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("From activity", ShadowToast.getTextOfLatestToast());
        // Called with a plain context on the main thread, the toast appears at once.
        WebUtils.showMessage(activity.getApplicationContext(), "From context");
        assertEquals("From context", ShadowToast.getTextOfLatestToast());
    }
}
