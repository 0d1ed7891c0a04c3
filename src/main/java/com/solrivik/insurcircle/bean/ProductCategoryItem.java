/*
 * Holds one category card's values, set once by the constructor and then only read through its
 * getters, so a built card never changes.
 */
package com.solrivik.insurcircle.bean;

/**
 * A product category card: its title, description and picture.
 */
public class ProductCategoryItem {
    private String title;
    private String desc;
    private int photoId;

    public ProductCategoryItem(String title, String desc, int photoId) {
        this.title = title;
        this.desc = desc;
        this.photoId = photoId;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoId() {
        return photoId;
    }
}
