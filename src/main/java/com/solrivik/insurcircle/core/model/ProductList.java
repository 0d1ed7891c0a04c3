package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * A page of products; nextPage 1 means more follow.
 */
public class ProductList {
    public int result;
    public List<ProductListItem> list;
    /**
     * Any value other than 1 marks the last page.
     */
    public int nextPage;
}
