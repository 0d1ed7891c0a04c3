package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * A page of customers; nextPage 1 means more follow.
 */
public class CustomerList {
    public int result;
    public List<CustomerItem> list;
    /**
     * Any value other than 1 marks the last page.
     */
    public int nextPage;
}
