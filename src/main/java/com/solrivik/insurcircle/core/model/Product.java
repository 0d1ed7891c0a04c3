package com.solrivik.insurcircle.core.model;

/**
 * Product detail; isFavorite 1 when the user follows it.
 */
public class Product {
    public int result;
    /**
     * Any value other than 1 means not followed.
     */
    public int isFavorite;
    public String prodName;
    public String prodLabel;
}
