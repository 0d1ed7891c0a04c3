package com.solrivik.insurcircle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of cities under one index name, such as "B" or the hot cities.
 */
public class CityGroup {
    public String name;
    /**
     * Starts empty, never null, so cities can be added to a new group straight away.
     */
    public List<CityChild> childs = new ArrayList<CityChild>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
