package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng analytics: pages, sessions and events are kept in records, nothing is sent.
 */
public class MobclickAgent {

    /**
     * "pageStart:name", "pageEnd:name", "resume", "pause", "event:id:label",
     * "eventDuration:id:label:ms"; for tests.
     */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Ignored here. In Umeng it turns on the SDK's debug log output.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Ignored here. In Umeng it switches automatic activity page tracking on or off.
     */
    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPageStart(String pageName) {
        records.add("pageStart:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        records.add("pageEnd:" + pageName);
    }

    public static void onResume(Context context) {
        records.add("resume");
    }

    public static void onPause(Context context) {
        records.add("pause");
    }

    public static void onEvent(Context context, String eventId, String label) {
        records.add("event:" + eventId + ":" + label);
    }

    public static void onEventDuration(Context context, String eventId, String label, long duration) {
        records.add("eventDuration:" + eventId + ":" + label + ":" + duration);
    }
}
