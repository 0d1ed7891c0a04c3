/*
 * Static Gson helpers: fromJSON reparses a JSONObject's text into clazz, and toJSON serializes any
 * object, each with a fresh Gson.
 */
package com.solrivik.dm;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DataConverter {
    private DataConverter() {

    }

    public static <E> E fromJSON(JSONObject json, Class<E> clazz) {
        return new Gson().fromJson(json.toString(), clazz);
    }

    public static <E> String toJSON(E obj) {
        return new Gson().toJson(obj);
    }

}
