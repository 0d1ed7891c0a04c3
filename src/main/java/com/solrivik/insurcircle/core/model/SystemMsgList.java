package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * System messages; hasNew 1 when unread ones exist.
 */
public class SystemMsgList {
    public int result;
    /**
     * Any value other than 1 means nothing is unread.
     */
    public int hasNew;
    public List<Msg> list;

    /**
     * One system message.
     */
    public static class Msg {
        public int id;
        public String title;
        public String content;
        public long time;
    }
}
