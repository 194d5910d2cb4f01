/*
 * Listens for a self-kill broadcast and shuts the app down. register attaches one shared receiver
 * to the application for the "splat.action.killer_self" action, and the sender must hold the given
 * permission; unregister detaches it. On receipt, every activity the tracker reports is finished,
 * and then the process kills itself.
 */
package com.quarador.android.rf.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.annotation.NonNull;

import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.util.LinkedList;

/**
 * 收到自杀广播后关闭所有 Activity 并结束进程
 *
 */
public final class KillerReceiver extends BroadcastReceiver
{
    /**
     * The one registered receiver, or null when none is registered, so a repeated register or
     * unregister call does nothing.
     */
    private static KillerReceiver instance = null;

    private KillerReceiver()
    {
    }

    public static void register(@NonNull Application app)
    {
        if (instance == null)
        {
            instance = new KillerReceiver();
            IntentFilter filter = new IntentFilter("splat.action.killer_self");
            // Only apps signed like this one hold the permission, so no other app can send it.
            app.registerReceiver(instance, filter, "com.quarador.android.rf.permission.KILLER_SELF", null);
        }
    }

    public static void unregister(@NonNull Application app)
    {
        if (instance != null)
        {
            app.unregisterReceiver(instance);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.error("SPlatKillerSelf", "接到自杀通知");
        LinkedList<Activity> activities = ActivityTracker.getInstance().getActivities();
        // Takes activities from the tail of the list until it is empty, finishing each one and
        // skipping null entries.
        while (activities.size() > 0)
        {
            Activity activity = activities.removeLast();
            if (activity != null)
            {
                activity.finish();
            }
        }
        // Finishing only schedules teardown, so the process is killed right away, with System.exit
        // after it in case killProcess returns.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
