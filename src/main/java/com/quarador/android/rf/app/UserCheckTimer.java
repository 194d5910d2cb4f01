/*
 * Runs one delayed user-validity check 55 minutes after the timer is started or reset, using a
 * static Handler and message what 0; stopTimer drops the pending check. The check calls
 * BYUtilModule.checkUpUser with the API URL and ignores every callback result, and nothing queues
 * it again afterwards.
 */
package com.quarador.android.rf.app;

import android.os.Handler;
import android.os.Message;

import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.rf.splatweex.module.BYUtilModule;

/**
 * 用户有效性检测
 *
 */

public final class UserCheckTimer
{
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that first
     * loads this class, and checkUser runs on that thread.
     */
    private static final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            checkUser();
        }
    };

    /**
     * 开启定时器
     */
    public static void startTimer()
    {
        // 55 × 60 × 1000 = 3,300,000 ms. Pending messages are not removed first, so two calls
        // queue two checks; resetTimer removes before queuing.
        handler.sendEmptyMessageDelayed(0, 55L * 60L * 1000L);
    }

    /**
     * 重置定时
     */
    public static void resetTimer()
    {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 55L * 60L * 1000L);
    }



    /**
     * 取消定时器
     */
    public static void stopTimer()
    {
        handler.removeMessages(0);
    }

    private static void checkUser()
    {
        BYUtilModule.checkUpUser(ServerConfig.apiUrl, new BaseLoadDataManager.DataCallback()
        {
            @Override
            public void onSuccess(String url, String serviceName, Object result)
            {
            }

            @Override
            public void onFailure(String url, String serviceName, BaseLoadDataManager.ResultState resultState)
            {
            }

            @Override
            public void onComplete(String url, String serviceName)
            {
            }
        });
    }
}
