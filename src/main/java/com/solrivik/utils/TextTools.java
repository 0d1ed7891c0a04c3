package com.solrivik.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TextTools {

    private TextTools() {

    }

    /**
     * False for null and for "", true for any other text (blank text included).
     */
    public static boolean notNull(String text) {
        // Checks length, not trim: "  " passes here but fails isNotNull.
        return text != null && text.length() > 0;
    }

    /**
     * False for null and for text that is empty or only whitespace.
     */
    public static boolean isNotNull(String text) {
        // trim() strips only characters up to U+0020, so text of other whitespace, such as U+3000,
        // still counts as not empty.
        return text != null && text.trim().length() > 0;
    }

    /**
     * The top-level values of a JSON object as text (nested objects and arrays as their JSON
     * text); an empty map when json is null or not a JSON object.
     */
    public static Map<String, String> parserToMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is JSONObject.NULL, not Java null, so it is stored as the text
                // "null".
                map.put(key, object.get(key).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
