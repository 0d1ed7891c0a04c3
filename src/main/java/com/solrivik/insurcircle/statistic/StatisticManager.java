/*
 * Forwards page-view and event reports from the app to two analytics services at once, StatService
 * and MobclickAgent, so callers make one call per report. init configures both services once and
 * is meant to run before the reporting methods; getInstance hands out one shared instance whose
 * methods keep no state of their own. Every reporting method unwraps the caller's WeakReference at
 * call time, so a Context that has been collected arrives at both services as null.
 */
package com.solrivik.insurcircle.statistic;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class StatisticManager
{
    private static boolean isInitial = false;
    private static StatisticManager mSm;

    private StatisticManager()
    {
    }

    /**
     * Lazily creates the single instance on first call and returns the same object afterwards.
     */
    public static final StatisticManager getInstance()
    {
        if (null == mSm)
        {
            synchronized (StatisticManager.class)
            {
                mSm = new StatisticManager();
            }
        }

        return mSm;
    }

    /**
     * Applies fixed settings to both services and then records in isInitial that setup has run;
     * nothing else in the class reads that flag.
     */
    public static synchronized void init(Context ctx)
    {

        StatService.setSessionTimeOut(30);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(ctx, SendStrategyEnum.APP_START, 1, false);
        StatService.setDebugOn(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        AnalyticsConfig.enableEncrypt(true);
        isInitial = true;

    }

    /**
     * Marks the page start in both services, then calls MobclickAgent.onResume; any exception from
     * either service is swallowed, so a reporting failure cannot break the page.
     */
    public void onPageStart(WeakReference<Context> ctx, String pageName)
    {
        try
        {
            StatService.onPageStart(ctx.get(), pageName);
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(ctx.get());
        } catch (Exception e)
        {
            // statistics failures are ignored
        }
    }

    /**
     * Closes the page opened by onPageStart, using the same pageName, then calls
     * MobclickAgent.onPause.
     */
    public void onPageEnd(WeakReference<Context> ctx, String pageName)
    {
        try
        {
            StatService.onPageEnd(ctx.get(), pageName);
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(ctx.get());
        } catch (Exception e)
        {
            // statistics failures are ignored
        }

    }

    /**
     * Unlike the page methods, the event methods have no try block, so an exception from either
     * service reaches the caller.
     */
    public void onEvent(WeakReference<Context> ctx, String eventId, String label)
    {
        StatService.onEvent(ctx.get(), eventId, label);
        MobclickAgent.onEvent(ctx.get(), eventId, label);
    }

    public void onEventDuration(WeakReference<Context> ctx, String eventId, String label, long duration)
    {
        StatService.onEventDuration(ctx.get(), eventId, label, duration);
        MobclickAgent.onEventDuration(ctx.get(), eventId, label, duration);
    }
}
