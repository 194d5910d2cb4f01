/*
 * Application entry point that sets up app-wide services at startup. It installs MultiDex before
 * any other code, then sets up Weex, the shared context, Weex modules, activity tracking, the
 * 55-minute user-check timer, the self-kill receiver and the crash handler, in that order.
 * onTerminate stops the Weex helper, the timer and the receiver.
 */
package com.quarador.android.rf.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.appsupport.CrashHandler;
import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.rf.splatweex.WeexModuleRegistry;
import com.solmera.app.support.WeexHelper;

/**
 * Weex 应用启动入口,<br/>
 * 在 {@link #onCreate()} 中添加 Weex 启动代码
 */
public class SPlatApplication extends Application
{
    private final WeexHelper weexHelper = new WeexHelper();

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate runs, lets classes from secondary dex files
        // load on pre-Lollipop devices.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        weexHelper.init(this);
        weexHelper.configure(1);
        AppContextHolder.setContext(this);
        WeexModuleRegistry.registerModules();
        ActivityTracker.register(this);
        UserCheckTimer.startTimer();
        KillerReceiver.register(this);
        CrashHandler.getInstance().register();
    }

    @Override
    public void onTerminate()
    {
        weexHelper.destroy();
        UserCheckTimer.stopTimer();
        KillerReceiver.unregister(this);
        super.onTerminate();
    }
}
