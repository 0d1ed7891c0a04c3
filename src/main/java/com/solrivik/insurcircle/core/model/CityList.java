package com.solrivik.insurcircle.core.model;

import com.solrivik.insurcircle.bean.CityChild;

import java.util.List;
import java.util.Map;

/**
 * All cities: the hot ones, and the rest keyed by index letter.
 */
public class CityList {
    public int result;
    public List<CityChild> hots;
    /**
     * Keyed by index letter; hot cities are kept apart in hots.
     */
    public Map<String, List<CityChild>> map;
}
