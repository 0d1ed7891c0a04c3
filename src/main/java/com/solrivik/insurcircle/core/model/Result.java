package com.solrivik.insurcircle.core.model;

/**
 * Reply that carries only its result code (1 success, 0 failure).
 */
public class Result {
    public int result;
}
