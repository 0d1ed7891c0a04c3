package com.solrivik.insurcircle.core.model;

/**
 * The service staff member to chat with.
 */
public class CustomerService {
    public int result;
    /**
     * Identifies the staff member; realname is for display.
     */
    public int agentId;
    public String realname;
}
