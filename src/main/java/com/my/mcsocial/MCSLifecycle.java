/*
 * Tracks which activity the module uses: onCreate and onResume push onto MCSActivityStack,
 * onDestroy pops, and the top is the current activity. After each push or pop, every registered
 * ActivityListener gets the new top, but only when it differs from the top before. Activity
 * results go to each ActivityResultListener in registration order. The stack is guarded by
 * synchronizing on it, and listeners are called outside that lock.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Жизненный цикл активити, к которым привязан модуль. Игровая активити сообщает о своём
 * onCreate / onResume / onDestroy / onActivityResult; текущая активити - вершина MCSActivityStack.
 */
public final class MCSLifecycle {
    private static final MCSActivityStack mStack = new MCSActivityStack();
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop runs; the
     * loop keeps seeing the list as it was when it started.
     */
    private static final List<ActivityListener> mListeners = new CopyOnWriteArrayList<ActivityListener>();
    private static final List<ActivityResultListener> mResultListeners = new CopyOnWriteArrayList<ActivityResultListener>();

    private MCSLifecycle() {
    }

    /**
     * Handled exactly like a resume: the activity is pushed and listeners may be told.
     */
    public static void onCreate(Activity activity) {
        onResume(activity);
    }

    public static void onResume(Activity activity) {
        Activity previous;
        synchronized (mStack) {
            // The top is read under the same lock as the push, so before and after describe one
            // change.
            previous = mStack.peek();
            mStack.push(activity);
        }
        // Called after the lock is released, so listeners run without holding the stack lock.
        notifyIfChanged(previous);
    }

    public static void onDestroy(Activity activity) {
        Activity previous;
        synchronized (mStack) {
            previous = mStack.peek();
            mStack.pop(activity);
        }
        notifyIfChanged(previous);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : mResultListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    static Activity currentActivity() {
        synchronized (mStack) {
            return mStack.peek();
        }
    }

    static void registerListener(ActivityListener listener) {
        mListeners.add(listener);
    }

    static void registerResultListener(ActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    static void unregisterResultListener(ActivityResultListener listener) {
        mResultListeners.remove(listener);
    }

    private static void notifyIfChanged(Activity previous) {
        Activity current = currentActivity();
        // Compared by reference; when the top is the same object before and after, no listener is
        // called.
        if (current != previous) {
            for (ActivityListener listener : mListeners) {
                listener.onActivityChanged(current);
            }
        }
    }

    interface ActivityListener {
        void onActivityChanged(Activity activity);
    }

    interface ActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
