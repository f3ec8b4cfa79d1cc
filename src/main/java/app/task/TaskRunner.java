/*
 * Runs one deferred job, picked by the integer kind fixed at construction and applied to the two
 * payload objects first and second, on whatever thread calls run(). run() casts first and second
 * to the types each kind expects, so a mismatched pair fails with a ClassCastException only when
 * the job runs. Kinds 8 and 9 can re-post this instance as a DeferredTask with another kind, and
 * kind 12 builds a dialog whose button listeners get this instance. decodeText, chained into
 * EncodedStringDecoder.decodeString, yields the text used as messages, lookup keys, permission
 * names, broadcast actions and log tags.
 */
package app.task;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import client.res.R;

import actions.DialogListener;
import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;
import app.browser2.BrowserChromeClient;
import app.browser2.ChromeClient;
import compat.ActivityCallbacks;
import compat.MethodCache;
import compat.util.CompatUtils;
import dialog.X5DownloadStarter;
import dialog.DialogBuilder;
import dialog.DialogParams;
import dispatch.Dispatcher;
import dispatch.Item;
import dispatch.ItemBinding;
import app.browser.DownloadStarter;
import event.EventBus;
import event.Session;
import state.ClientState;
import state.StateListener;
import app.webview.WebUtils;
import app.webview.ListRegistry;

public final class TaskRunner
        implements Runnable {
    /**
     * Picks the branch in run(): values 0 to 12 have their own case, and any other value shows a
     * toast.
     */
    public final int kind;
    /**
     * The expected types of first and second depend on kind. For example, kind 7 takes a
     * WebBrowserActivity here and a URL string in second.
     */
    public final Object first;
    public final Object second;

    /**
     * Stores the objects in the order given.
     */
    public TaskRunner(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        TaskRunner.emptyString();
    }

    /**
     * Same fields as the other two-object constructor, but the objects are swapped. The first
     * argument lands in second and the second argument in first, so new TaskRunner(a, b, 7) calls
     * loadUrl on b with a as the URL.
     */
    public TaskRunner(Object first, Object second, int kind) {
        this.kind = kind;
        this.second = first;
        this.first = second;
        TaskRunner.emptyString();
    }

    /**
     * Builds the kind 6 job: run() publishes this bus the session of a new ListRegistry built with
     * 10, and throws IllegalStateException if that registry's getSession() returns null.
     */
    public TaskRunner(EventBus eventBus) {
        this.kind = 6;
        this.first = eventBus;
        this.second = new ListRegistry(10);
        TaskRunner.emptyString();
    }

    /**
     * Serves as the split separator and the replace target in decodeText, and as the no-selection
     * value in kinds 10 and 11.
     */
    public static String emptyString() {
        return "";
    }

    // Decodes a Base64 payload; returns the payload unchanged if it cannot be decoded.
    public static String decodeText(String payload) {
        String marker;
        try {
            // Flag 0 is Base64.DEFAULT. A malformed payload throws IllegalArgumentException, which
            // the catch below handles.
            byte[] bytes = Base64.decode(payload, 0);
            System.currentTimeMillis();
            // new String(bytes) decodes with the platform default charset.
            String body = new String(bytes);
            TaskRunner.emptyString();
            TaskRunner.consume("", "");
            // The decoded text is split on the separator and only the second chunk is kept. With
            // fewer than two chunks, chunks[1] throws ArrayIndexOutOfBoundsException, and the
            // catch returns the payload as given.
            String[] chunks = body.split(TaskRunner.emptyString());
            VelocityTracker.obtain();
            marker = chunks[1];
        } catch (Exception e) {
            TaskRunner.emptyString();
            return payload;
        }
        ViewConfiguration.getPressedStateDuration();
        TaskRunner.emptyString();
        TaskRunner.consume("\\'", "\\'");
        TaskRunner.emptyString();
        SystemClock.elapsedRealtime();
        // Turns backslash-quote pairs into plain quotes, so the text it\'s becomes it's.
        marker = marker.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        TaskRunner.emptyString();
        TaskRunner.emptyString();
        ViewConfiguration.getLongPressTimeout();
        // Each separator occurrence becomes a newline.
        marker = marker.replace(TaskRunner.emptyString(), "\n");
        Looper.getMainLooper();
        TaskRunner.emptyString();
        TaskRunner.consume("", "");
        TaskRunner.emptyString();
        marker = marker.replace(TaskRunner.emptyString(), "");
        TaskRunner.emptyString();
        return marker;
    }

    /**
     * Does nothing with its arguments, so calls to it never change a result.
     */
    public static void consume(String left, String right) {
    }

    @Override
    public final void run() {
        // Each kind is a separate deferred task working on first and second.
        switch (this.kind) {
            default:
                // Fallback for kinds without their own case: second must be a Context and first
                // the message text, shown as a long toast.
                Toast.makeText((Context) this.second, (String) this.first, Toast.LENGTH_LONG).show();
                TaskRunner.emptyString();
                break;
            case 0: {
                WebViewHolder holder = (WebViewHolder) this.first;
                ClientState clientState = holder.state;
                // The state listener is told first, even when the view turns out to be detached.
                if (clientState != null) {
                    StateListener listener = clientState.listener;
                    if (listener != null) {
                        listener.onChanged(clientState);
                    }
                }
                // A null window token means the view is not attached to a window. In that case the
                // pending state is dropped without being adopted.
                if (holder.view != null && holder.view.getWindowToken() != null) {
                    boolean shouldAttach;
                    BrowserState pending = (BrowserState) this.second;
                    // A state that is already loaded is adopted as is. One that only has a URL is
                    // first restored with restore(0, 0, false, false) and then adopted. A state
                    // with neither is discarded.
                    if (pending.isLoaded()) {
                        shouldAttach = true;
                    } else if (pending.url != null) {
                        pending.restore(0, 0, false, false);
                        shouldAttach = true;
                    } else {
                        shouldAttach = false;
                    }
                    if (shouldAttach) {
                        holder.browserState = pending;
                    }
                }
                // Cleared on every path, whether or not the pending state was adopted.
                holder.pending = null;
                TaskRunner.emptyString();
                break;
            }
            case 1: {
                ((ActivityCallbacks) this.second).activity = this.first;
                TaskRunner.emptyString();
                break;
            }
            case 2: {
                Application application = (Application) this.second;
                ActivityCallbacks callbacks = (ActivityCallbacks) this.first;
                Thread.yield();
                // Detaches the callbacks in first from lifecycle events of the Application held in
                // second.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                TaskRunner.emptyString();
                break;
            }
            case 3: {
                try {
                    // Prefers the cached three-argument method, invoked on second with the token
                    // from first, false and a decoded string. Otherwise the cached two-argument
                    // fallback gets only the token and false.
                    Method performStop = MethodCache.primary;
                    Object token = this.first;
                    Object activityThread = this.second;
                    if (performStop != null) {
                        Object[] arguments = new Object[]{token, Boolean.FALSE, TaskRunner.emptyString()};
                        Collections.emptyList();
                        arguments[2] = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                        Calendar.getInstance();
                        performStop.invoke(activityThread, arguments);
                    } else {
                        Method performStopFallback = MethodCache.fallback;
                        Object[] arguments = new Object[]{token, Boolean.FALSE};
                        TimeUnit.values();
                        performStopFallback.invoke(activityThread, arguments);
                    }
                } catch (RuntimeException error) {
                    // The negated test rethrows only a plain RuntimeException, not a subclass,
                    // whose message starts with the decoded prefix. Every other RuntimeException
                    // is swallowed here, including a NullPointerException when the fallback method
                    // is null.
                    if (!(error.getClass() != RuntimeException.class || error.getMessage() == null || !error.getMessage().startsWith(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))))
                        throw error;
                } catch (Throwable error) {
                    TaskRunner.emptyString();
                    Calendar.getInstance();
                    String logTag = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    TaskRunner.emptyString();
                    TaskRunner.consume("", "");
                    String logMessage = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    Log.e(logTag, logMessage, error);
                }
                TaskRunner.emptyString();
                break;
            }
            case 4: {
                ListRegistry registry = (ListRegistry) this.first;
                Fragment fragment = (Fragment) this.second;
                // A null fragment is rejected with IllegalArgumentException before any lookup.
                if (fragment == null) {
                    registry.getClass();
                    TaskRunner.emptyString();
                    TaskRunner.consume("", "");
                    String registerMessage = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    throw new IllegalArgumentException(registerMessage);
                }
                TaskRunner.emptyString();
                TaskRunner.consume("", "");
                String registerKey = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                LinkedList<Fragment> list = registry.map.get(registerKey);
                // On a miss, the map is read again while holding the monitor of the interned key,
                // so this read waits for any code synchronized on the same interned string. If the
                // list is still absent, the fragment is not attached.
                if (list == null) {
                    synchronized (registerKey.intern()) {
                        list = registry.map.get(registerKey);
                    }
                }
                if (list != null) {
                    ListRegistry.attach(list, fragment);
                }
                TaskRunner.emptyString();
                break;
            }
            case 5: {
                ItemBinding binding = (ItemBinding) this.first;
                Dispatcher dispatcher = binding.holder.dispatcher;
                Item item = (Item) this.second;
                // The item is dispatched before its id is dropped from the binding's pending
                // items.
                dispatcher.dispatch(item);
                // Boxing the id selects remove(Object), so the entry is removed by value and never
                // by position.
                binding.items.remove(Integer.valueOf(item.id));
                TaskRunner.emptyString();
                break;
            }
            case 6: {
                Session session = ((ListRegistry) this.second).getSession();
                // A registry without a session fails with IllegalStateException instead of
                // publishing null.
                if (session == null) {
                    TaskRunner.emptyString();
                    Parcel.obtain();
                    String sessionMessage = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    throw new IllegalStateException(sessionMessage);
                }
                ((EventBus) this.first).publish(session);
                TaskRunner.emptyString();
                break;
            }
            case 7: {
                ((WebBrowserActivity) this.first).loadUrl((String) this.second);
                TaskRunner.emptyString();
                break;
            }
            case 8: {
                X5DownloadStarter holder = (X5DownloadStarter) this.first;
                WebBrowserActivity browser = holder.browser;
                String target = (String) this.second;
                // If the browser does not handle the target, this same runner is posted to the
                // main thread inside a DeferredTask of kind 10. Kind 9 below does the same with
                // kind 11.
                if (!browser.handleDownload(browser.activity, target)) {
                    browser.mainHandler.post(new DeferredTask(10, this));
                }
                TaskRunner.emptyString();
                break;
            }
            case 9: {
                DownloadStarter starter = (DownloadStarter) this.first;
                WebBrowserActivity browser = starter.activity;
                String target = (String) this.second;
                if (!browser.handleDownload(browser.activity, target)) {
                    starter.activity.mainHandler.post(new DeferredTask(11, this));
                }
                TaskRunner.emptyString();
                break;
            }
            case 10: {
                BrowserChromeClient client = (BrowserChromeClient) this.first;
                PermissionRequest request = (PermissionRequest) this.second;
                // Each requested resource is tested against decoded substrings. A later matching
                // resource overwrites the selection made for an earlier one, so the last match
                // wins.
                String[] resources = request.getResources();
                int selected = BrowserChromeClient.MODE;
                client.getClass();
                int count = resources.length;
                TaskRunner.emptyString();
                TaskRunner.consume("", "");
                String selection = TaskRunner.emptyString();
                for (int i = 0; i < count; ++i) {
                    String resource = resources[i];
                    TaskRunner.emptyString();
                    VelocityTracker.obtain();
                    if (resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                        TaskRunner.emptyString();
                        Collections.emptySet();
                        selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    } else {
                        TaskRunner.emptyString();
                        if (resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                            TaskRunner.emptyString();
                            Collections.emptySet();
                            selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                        }
                    }
                    TaskRunner.emptyString();
                    Locale.getDefault();
                    // A resource matching neither of these two substrings is skipped. One matching
                    // either sets the selection to this decoded value, overriding what the first
                    // pair of tests chose.
                    if (!resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                        TaskRunner.emptyString();
                        SystemClock.uptimeMillis();
                        if (!resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                            continue;
                        }
                    }
                    TaskRunner.emptyString();
                    selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                }
                // Permission checks run only when some resource produced a selection and the host
                // has a context.
                if (!TaskRunner.emptyString().equals(selection)) {
                    Context context = client.host.context;
                    String[] permissions = new String[]{selection};
                    if (context != null) {
                        Boolean granted;
                        // From API 23 (Android M) the runtime permission is checked. If it is
                        // missing, the code requests it by casting the context to
                        // WebBrowserActivity, treats it as not granted, and shows a message. Older
                        // releases grant permissions at install time, so they count as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String permission : permissions) {
                                if (CompatUtils.checkContextPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                CompatUtils.requestPermissions((WebBrowserActivity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted.booleanValue()) {
                            Context messageContext = client.host.context;
                            TaskRunner.emptyString();
                            TaskRunner.consume("", "");
                            String message = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                            WebUtils.showMessage(messageContext, message);
                        }
                    }
                }
                // Every requested resource is granted to the page, whether the permission was
                // already held or has only just been requested.
                request.grant(request.getResources());
                TaskRunner.emptyString();
                break;
            }
            case 11: {
                // Same flow as kind 10, applied to the X5 engine's PermissionRequest type,
                // including granting every requested resource at the end.
                ChromeClient client = (ChromeClient) this.first;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.second;
                String[] resources = request.getResources();
                client.getClass();
                int count = resources.length;
                TaskRunner.emptyString();
                Runtime.getRuntime();
                String selection = TaskRunner.emptyString();
                for (int i = 0; i < count; ++i) {
                    String resource = resources[i];
                    TaskRunner.emptyString();
                    Collections.emptyList();
                    if (resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                        TaskRunner.emptyString();
                        TaskRunner.consume("", "");
                        selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                    } else {
                        TaskRunner.emptyString();
                        if (resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                            TaskRunner.emptyString();
                            TaskRunner.consume("", "");
                            selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                        }
                    }
                    TaskRunner.emptyString();
                    SystemClock.elapsedRealtime();
                    if (!resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                        TaskRunner.emptyString();
                        TaskRunner.consume("", "");
                        if (!resource.contains(EncodedStringDecoder.decodeString(TaskRunner.decodeText("")))) {
                            continue;
                        }
                    }
                    TaskRunner.emptyString();
                    TaskRunner.consume("", "");
                    selection = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                }
                if (!TaskRunner.emptyString().equals(selection)) {
                    Context context = client.host.context;
                    String[] permissions = new String[]{selection};
                    if (context != null) {
                        Boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String permission : permissions) {
                                if (CompatUtils.checkContextPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                CompatUtils.requestPermissions((WebBrowserActivity) context, permissions);
                                granted = Boolean.FALSE;
                            } else {
                                granted = Boolean.TRUE;
                            }
                        } else {
                            granted = Boolean.TRUE;
                        }
                        if (!granted.booleanValue()) {
                            Context messageContext = client.host.context;
                            TaskRunner.emptyString();
                            String message = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                            WebUtils.showMessage(messageContext, message);
                        }
                    }
                }
                request.grant(request.getResources());
                TaskRunner.emptyString();
                break;
            }
            case 12: {
                Context context = (Context) this.second;
                File from = (File) this.first;
                // Uri.parse on a bare absolute path gives a URI with no scheme whose path is the
                // file path, so /sdcard/a.png stays /sdcard/a.png.
                Uri uri = Uri.parse(from.getAbsolutePath());
                TaskRunner.emptyString();
                TaskRunner.consume("", "");
                String action = EncodedStringDecoder.decodeString(TaskRunner.decodeText(""));
                // Announces the file through a broadcast whose action is decoded text, then tells
                // the user in a dialog.
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                DialogParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.iztm);
                // The format string receives the File itself, so a %s placeholder renders the
                // file's path through File.toString().
                String text = String.format(context.getString(R.string.c6m8), from);
                params.message = text;
                // Both the positive and the negative button call back into this runner through
                // DialogListener, told apart by 1 and 0.
                DialogListener positiveClick = new DialogListener(this, 1);
                params.positiveText = params.context.getText(R.string.erj4);
                params.positiveListener = positiveClick;
                dialogBuilder.setNegativeListener(new DialogListener(this, 0));
                Dialog dialog = dialogBuilder.create();
                // The dialog cannot be dismissed with the back key or an outside touch, only
                // through its buttons or by code.
                dialog.setCancelable(false);
                dialog.show();
                TaskRunner.emptyString();
            }
        }
    }
}
