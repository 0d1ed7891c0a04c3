/*
 * Process-wide holder for the "storage.properties" asset, built with double-checked locking on
 * first use. Key lookups then go to the loaded Properties.
 */
package com.solrivik.utils.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StorageProperties {

    private Properties mProperties;
    private volatile static StorageProperties sProperties;


    /**
     * Only the Context from the first getInstance call is used; it reads the asset once.
     */
    private StorageProperties(Context context) {
        mProperties = new Properties();
        try (InputStream ins = context.getAssets().open("storage.properties")) {
            mProperties.load(ins);
        } catch (IOException e) {
            // keep the empty properties when the asset cannot be read
        }
    }

    /**
     * The volatile field together with the second null check inside the lock means only one
     * instance is ever built, even under concurrent first calls.
     */
    public static final StorageProperties getInstance(Context c){
        if(sProperties == null){
            synchronized (StorageProperties.class){
                if(sProperties == null){
                    sProperties = new StorageProperties(c);
                }
            }
        }

        return sProperties;
    }

    public final String getProperty(String key){
        return mProperties.getProperty(key);
    }
    /**
     * Returns def when the key is missing, which covers every key if the asset failed to load.
     */
    public final String getProperty(String key,String def){
        return mProperties.getProperty(key,def);
    }
}
