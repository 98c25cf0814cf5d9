/*
 * Records the app's open activities in one shared stack so that callers can finish all but chosen
 * activity types in one call. addActivity and removeActivity keep the stack in step with activity
 * lifetimes. finishAllExcept walks the stack, finishes each activity that is not kept, and then
 * drops it.
 */
package com.quavitec.utils;

import android.app.Activity;

import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class ActivityStack {

    private static ActivityStack instance;

    private ActivityStack() {
        // The stack is a static field, so the constructor sets shared state. Creation runs only
        // once because getInstance makes the instance under a class lock.
        activityStack = new Stack<Activity>();
    }

    public static ActivityStack getInstance() {
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Null and already-recorded activities are ignored, so each activity is stored at most
        // once.
        if (null == activity || activityStack.contains(activity))
            return;
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    private static Stack<Activity> activityStack;

    /**
     * 除指名Activity之外的全部finish掉
     */
    public void finishAllExcept(Class<?>... clazzs) {
        List<Activity> removes = null;
        for (Activity activity : activityStack) {
            boolean keep = false;
            for (Class<?> clazz : clazzs) {
                // A match needs the exact class, so a subclass of a listed class is still
                // finished. With no classes given, every activity is finished.
                if (activity.getClass().equals(clazz)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                if (null == removes)
                    removes = new ArrayList<>();
                // Removal waits until after the loop because removing from the stack while the
                // for-each walks it would throw ConcurrentModificationException.
                removes.add(activity);
                activity.finish();
            }
        }
        if (!EmptyUtils.isEmptyCollection(removes))
            activityStack.removeAll(removes);
    }
}
