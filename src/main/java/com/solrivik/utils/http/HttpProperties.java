/*
 * Lazily loads the "http.properties" asset once per process into a static Properties object and
 * serves lookups from it. The first getInstance call needs a Context; later calls ignore it. If
 * the asset cannot be read, the properties stay empty, so lookups give null or the supplied
 * default.
 */
package com.solrivik.utils.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HttpProperties {

    /**
     * Static, and filled before mInstance is set, so getPropValue must only be called on an
     * instance returned by getInstance.
     */
    private static Properties mProps;
    private volatile static HttpProperties mInstance;

    private HttpProperties() {

    }

    public static HttpProperties getInstance(Context c) {
        if (mInstance == null) {
            synchronized (HttpProperties.class) {
                if (mInstance == null) {
                    mProps = new Properties();
                    try (InputStream ins = c.getAssets().open("http.properties")) {
                        mProps.load(ins);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Published once loaded, so no other thread reads half-read properties.
                    mInstance = new HttpProperties();
                }
            }
        }

        return mInstance;
    }

    public String getPropValue(String key){
        return mProps.getProperty(key);
    }
    public String getPropValue(String key,String def){
        return mProps.getProperty(key,def);
    }
}
