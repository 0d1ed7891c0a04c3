/*
 * Scans the ActivityManager's list of running processes to find this process's name and whether
 * any process of this package is in the foreground.
 */
package com.solrivik.base.sys;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class SystemTools {

    public static String getCurrentProcessName(Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Null when no listed process has this pid.
        return null;
    }

    public static boolean isAtForeground(Context context){
        ActivityManager manager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        for (RunningAppProcessInfo app : runningAppProcessInfoList) {
            // contains also matches processes whose name merely includes the package name, such as
            // a ':push' subprocess, so any of them in the foreground counts.
            if (app.processName.contains(context.getPackageName())
                    && app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
