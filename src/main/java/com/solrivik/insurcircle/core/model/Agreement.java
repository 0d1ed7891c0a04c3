package com.solrivik.insurcircle.core.model;

/**
 * Agreement or rules text.
 */
public class Agreement {
    /**
     * As in Result, 1 means success and 0 failure.
     */
    public int result;
    public String content;
}
