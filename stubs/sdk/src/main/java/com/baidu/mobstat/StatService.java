package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Baidu statistics: pages and events are kept in records, nothing is sent. The
 * settings calls have nothing to act on.
 */
public class StatService {

    /** "pageStart:name", "pageEnd:name", "event:id:label", "eventDuration:id:label:ms"; for tests. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }

    public static void setDebugOn(boolean on) {
    }

    public static void onPageStart(Context context, String pageName) {
        records.add("pageStart:" + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        records.add("pageEnd:" + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        records.add("event:" + eventId + ":" + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        records.add("eventDuration:" + eventId + ":" + label + ":" + duration);
    }
}
