package com.solrivik.insurcircle.core.model;

/**
 * One score log entry.
 */
public class Score {
    public int result;
    public int score;
    public String scoreDetail;
    /**
     * Kept as text, unlike SystemMsgList.Msg.time, which is a long.
     */
    public String createTime;
}
