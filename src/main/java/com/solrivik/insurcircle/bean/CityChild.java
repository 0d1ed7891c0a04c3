package com.solrivik.insurcircle.bean;

/**
 * A city in the city picker.
 */
public class CityChild {
    /**
     * Plain fields: id is 0 and name is null until set.
     */
    public int id;
    public String name;
}
