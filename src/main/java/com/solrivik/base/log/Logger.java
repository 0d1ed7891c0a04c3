/*
 * Thin wrappers over Android's Log that tag output with a fixed prefix, optionally followed by '
 * :: ' and a caller-given class name. It also has writeToFile, which appends a timestamped line to
 * net_logs.txt in the log folder from FileUtils. The boolean flags are compile-time constants, all
 * false. writeToFile opens and closes the file on each call and reports I/O failures only as
 * printed stack traces.
 */
package com.solrivik.base.log;

import android.util.Log;

import com.solrivik.base.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class Logger {

    /**
     * 生产环境统计日志是否开启
     */
    public static final boolean STATISTIC_LOG_ON = false;
    private static final boolean ENFORCE_ON = false;
    public final static boolean DBGV = false;
    public final static boolean DBG = false;
    public static final boolean DBGE = false;
    public static final boolean DBGI = false;
    public static final String TAG = "JinXiangAgent";

    public static final void d(String className, String message, Throwable e) {
        // The tag is built on each call, so className Density gives TAG followed by ' :: Density'.
        Log.d(new StringBuffer(TAG).append(" :: ").append(className)
                .toString(), message, e);
    }

    public static final void d(String className, String message) {
        Log.d(new StringBuffer(TAG).append(" :: ").append(className)
                .toString(), message);
    }

    public static final void d(String message) {
        Log.d(TAG, message);
    }

    public static final void w(String className, String message) {
        Log.w(new StringBuffer(TAG).append(" :: ").append(className)
                .toString(), message);

    }

    public static final void w(String message) {
        Log.w(TAG, message);
    }

    public static final void e(String className, String message) {
        Log.e(new StringBuffer(TAG).append(" :: ").append(className)
                .toString(), message);
    }

    public static final void e(String className, String message, Throwable e) {
        Log.e(new StringBuffer(TAG).append(" :: ").append(className)
                .toString(), message, e);
    }

    public static final void e(String message) {
        Log.e(TAG, message);
    }

    public static final void writeToFile(String netLog) {

        // Missing storage or a missing log folder drops the line silently.
        if (!FileUtils.isExternalStorageMounted()) {
            return;
        }
        File file = FileUtils.getLogDir();
        if (file == null) {
            return;
        }

        File logFile = new File(file, "net_logs.txt");
        RandomAccessFile randomFile = null;
        // A failed create is only printed; RandomAccessFile in rw mode creates the file itself if
        // the folder exists.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            Calendar calendar = Calendar.getInstance();
            StringBuffer logLineBuffer = new StringBuffer();
            // Calendar months start at 0, hence the +1; no field is zero-padded, so 9:05:07 and 42
            // ms print as 9:5:7.42.
            logLineBuffer.append(calendar.get(Calendar.YEAR)).
                    append("-").append(calendar.get(Calendar.MONTH) + 1).
                    append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).
                    append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).
                    append(":").append(calendar.get(Calendar.MINUTE)).
                    append(":").append(calendar.get(Calendar.SECOND)).
                    append(".").append(calendar.get(Calendar.MILLISECOND)).
                    append(" ");

            // 打开一个随机访问文件流，按读写方式
            randomFile = new RandomAccessFile(logFile, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // Each call adds one line ending in the platform separator, encoded with the default
            // charset.
            randomFile.write(logLineBuffer.append(netLog).append(
                    System.getProperty("line.separator")).toString()
                    .getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle even when the write fails.
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
