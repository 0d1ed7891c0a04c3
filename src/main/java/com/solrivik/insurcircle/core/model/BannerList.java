/*
 * Plain reply holder pairing a result value with its Banner entries.
 */
package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * Banners or events.
 */
public class BannerList {
    public int result;
    public List<Banner> list;
}
