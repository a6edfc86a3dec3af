/*
 * Tracks the app's screens through weak references, so the registry itself never keeps a destroyed
 * activity in memory. BaseActivity registers each screen on resume and unregisters it on destroy.
 * The register method records the screen as current and keeps activityRefs in resume order, with
 * the most recently resumed entry last. The activityMap index tells a returning activity from a
 * new one. finishAll walks the list to close every live screen that is not already finishing,
 * while getCurrentActivity and getTopActivity read the screen last passed to register.
 */
package com.solrifen.urgencycall.ui;

import android.app.Activity;

import com.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Define a class to manager the activities.
 */
public class ActivityManager {

    /**
     * Key-to-reference index; whether a key is present decides in register if an activity is new
     * or coming back.
     */
    private final Map<String, WeakReference<Activity>> activityMap = new HashMap<String, WeakReference<Activity>>();
    /**
     * Resume-ordered references, last entry most recent; copy-on-write, so finishAll's iterator
     * works on a snapshot even if entries are removed meanwhile.
     */
    private final List<WeakReference<Activity>> activityRefs = new CopyOnWriteArrayList<WeakReference<Activity>>();
    /**
     * Last activity passed to register; cleared by finishAll, or by unregister of that same
     * activity.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Eagerly created singleton instance.
     */
    private static ActivityManager instance = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * Drops every collected entry and every entry for the given activity, so after re-adding it
     * appears once. Example: refs [A, collected, B] with activity A gives indexes [0, 1], removed
     * as 1 then 0, leaving [B].
     */
    private void removeStaleRefs(Activity activity, List<WeakReference<Activity>> refs) {
        ArrayList<Integer> idxs = new ArrayList<Integer>();
        for (int i = 0, len = refs.size(); i < len; i++) {
            WeakReference<Activity> ref = refs.get(i);
            if (ref.get() == null || ref.get() == activity) {
                idxs.add(i);
            }
        }
        // Remove from the highest index down so earlier removals don't shift later ones.
        for (int j = idxs.size() - 1; j >= 0; j--) {
            refs.remove(idxs.get(j).intValue());
        }
    }

    /**
     * Prefers the BaseActivity key set in its onCreate; other activities, or one whose key is
     * still null, fall back to simple class name plus hash code. A null activity yields a null
     * key.
     */
    private String keyOf(final Activity activity) {

        String key = null;
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                key = ((BaseActivity) activity).getActivityKey();
            }
            if (key == null) key = activity.getClass().getSimpleName() + activity.hashCode();
        }
        return key;
    }

    public void register(final Activity activity) {
        currentActivity = new WeakReference(activity);

        String activityKey = keyOf(activity);
        if (activityMap.containsKey(activityKey)) {
            // A returning activity is moved to the end only when it is not already the top entry,
            // so resuming the top screen again leaves the order unchanged.
            WeakReference<Activity> topActivityRef = activityRefs.get(activityRefs.size() - 1);
            if (topActivityRef.get() == null || topActivityRef.get() != activity) {
                removeStaleRefs(activity, activityRefs);
                activityRefs.add(new WeakReference(activity));
            }
        } else {
            // The same reference object is stored in both the list and the map.
            WeakReference<Activity> activityRef = new WeakReference(activity);
            activityRefs.add(activityRef);
            activityMap.put(activityKey, activityRef);
        }
    }

    public void finishAll() {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        Logger.debug("UI_ActivityManager.activities.size = %d", activityRefs.size());
        while (iterator.hasNext()) {
            final WeakReference<Activity> activityRef = iterator.next();
            // Skips collected references and activities already finishing.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) activityRef.get().finish();
        }
        if (currentActivity != null) {
            currentActivity.clear();
            currentActivity = null;
        }
    }

    public void unregister(final Activity activity) {
        if (activity != null) {
            removeStaleRefs(activity, activityRefs);
            activityMap.remove(keyOf(activity));
            // Clears current only when it is this activity; unregistering an older screen keeps
            // the current one.
            if (currentActivity != null && currentActivity.get() == activity) {
                currentActivity.clear();
                currentActivity = null;
            }
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public Activity getTopActivity() {
        Activity topActivity = getCurrentActivity();
        // For an activity embedded in a parent, the embedding parent is returned instead.
        if (topActivity != null && topActivity.getParent() != null) topActivity = topActivity.getParent();
        return topActivity;
    }
}
