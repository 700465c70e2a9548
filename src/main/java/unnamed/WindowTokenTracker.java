/*
 * Tracks window-layout listeners per Activity in a copy-on-write list of ListenerEntry objects
 * guarded by one static lock. The first listener for an Activity registers its window token with
 * the extension, either at once or after the decor view attaches. Later listeners for the same
 * Activity receive the last stored layout immediately, and removing the last listener for an
 * Activity calls removeActivity. With no extension, or with a context that is not an Activity, the
 * callback gets one empty WindowLayout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowTokenTracker implements LayoutBackend {
    public static volatile WindowTokenTracker instance;
    public final ExtensionInterface extension;
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * The extension is only ever an ExtensionCompat, which is why the casts below succeed; when
     * one is present, it is given an IndexedCallback holding this tracker.
     */
    public WindowTokenTracker(ExtensionCompat extensionCompat) {
        extension = extensionCompat;
        if (extensionCompat != null) {
            extensionCompat.setCallback(new IndexedCallback(29, this));
        }
    }
    @Override
    public void addListener(Context context, CallbackExecutor executor, DelegatingConsumer callback) {
        // Stays null for a non-Activity context, which then receives a WindowLayout with
        // defaults.
        Unit handled = null;
        Activity activity = context instanceof Activity ? (Activity) context : null;

        if (activity != null) {
            lock.lock();
            try {
                ExtensionInterface owner = extension;
                if (owner == null) {
                    callback.accept(new WindowLayout(EmptyReadOnlyList.INSTANCE));
                    // Returning here skips the fallback at the end, so the callback receives
                    // exactly one empty layout.
                    return;
                }
                CopyOnWriteArrayList entries = callbacks;
                // Computed before the new entry is added, so the new entry never counts itself.
                boolean alreadyRegistered = false;
                for (Object entry : entries) {
                    if (((ListenerEntry) entry).activity.equals(activity)) {
                        alreadyRegistered = true;
                        break;
                    }
                }
                ListenerEntry newEntry = new ListenerEntry(activity, executor, callback);
                entries.add(newEntry);
                if (alreadyRegistered) {
                    ListenerEntry existing = null;
                    // The search finds the first entry for this Activity, which is an older one
                    // because new entries go at the end.
                    for (Object entry : entries) {
                        if (activity.equals(((ListenerEntry) entry).activity)) {
                            existing = (ListenerEntry) entry;
                            break;
                        }
                    }

                    WindowLayout candidate;
                    WindowLayout resolved;
                    if (existing != null) {
                        candidate = existing.lastValue;
                        resolved = candidate;
                    } else {
                        resolved = null;
                        candidate = null;
                    }

                    // The layout is replayed only when that entry already holds one, and the
                    // callback is called directly on this thread rather than through the executor.
                    if (candidate != null) {
                        newEntry.lastValue = resolved;
                        newEntry.callback.accept(resolved);
                    }
                } else {
                    ExtensionCompat compat = (ExtensionCompat) owner;
                    Window window = activity.getWindow();
                    IBinder token;
                    // A missing window or missing attributes leave token null, which defers
                    // registration.
                    if (window == null) {
                        token = null;
                    } else {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        token = attrs == null ? null : attrs.token;
                    }

                    if (token != null) {
                        compat.registerWindowToken(token, activity);
                    } else {
                        // 窗口尚未挂载，等 decorView attach 后再注册
                        TokenAttachListener listener = new TokenAttachListener(compat, activity);
                        View decorView = activity.getWindow().getDecorView();
                        decorView.addOnAttachStateChangeListener(listener);
                    }
                }
            } finally {
                lock.unlock();
            }

            handled = Unit.INSTANCE;
        }

        // Reached only for a context that is not an Activity.
        if (handled == null) {
            WindowLayout fallback = new WindowLayout(EmptyReadOnlyList.INSTANCE);
            callback.accept(fallback);
        }
    }

    @Override
    public void removeListener(DelegatingConsumer callback) {
        lock.lock();
        try {
            if (extension != null) {
                CopyOnWriteArrayList entries = callbacks;
                List removed = new ArrayList();
                for (Object entry : entries) {
                    // Entries are matched by identity, so one callback registered for several
                    // activities loses all its entries at once.
                    if (((ListenerEntry) entry).callback == callback) {
                        removed.add(entry);
                    }
                }

                // Entries are removed before the loop, so the check below only sees listeners that
                // remain.
                entries.removeAll(removed);

                for (Iterator iterator = removed.iterator(); iterator.hasNext();) {
                    Object entry = iterator.next();
                    Activity activity = ((ListenerEntry) entry).activity;
                    CopyOnWriteArrayList remaining = callbacks;
                    boolean hasOther = false;
                    for (Object other : remaining) {
                        if (((ListenerEntry) other).activity.equals(activity)) {
                            hasOther = true;
                            break;
                        }
                    }

                    // The extension forgets the Activity only when no listener for it is left.
                    if (!hasOther) {
                        ExtensionInterface owner = extension;
                        if (owner != null) {
                            ((ExtensionCompat) owner).removeActivity(activity);
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
