/*
 * Tracks activities through one shared lifecycle-callback instance. Creation appends an activity
 * to the list, resume marks it as current, and destruction removes it and clears the current
 * reference if it matches. register must be called on the Application before activities are
 * created, or earlier ones are never listed.
 */
package com.quarador.android.bbt.modulebase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.LinkedList;

/**
 * 应用级Activity追踪
 */

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Kept in creation order. getActivities hands out this live list itself, so callers see later
     * changes.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static void register(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public LinkedList<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // When B finishes over A, A resumes before B is destroyed. Current is already A at that
        // point, so this check leaves it alone.
        if (activity == currentActivity) {
            currentActivity = null;
        }
        activities.remove(activity);
    }
}
