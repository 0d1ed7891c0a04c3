/*
 * Singleton that reads, writes and removes SharedPreferences values, where each namespace names a
 * private preferences file. The runtime class of the value, or of the default value when reading,
 * picks the typed put or get. Supported types are float, String (and StringBuffer, plus
 * StringBuilder in the batch put), int, long and boolean. Other types are not written, and
 * getPreferValue returns null for them. Writes go through apply, so they are committed
 * asynchronously. The context given on the first getInstance call is kept, and later context
 * arguments are ignored.
 */
package com.solrivik.dm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

public class StorageManager {

    private static volatile StorageManager mSm;
    private Context mContext;

    /**
     * The outer unsynchronized check avoids locking once the instance exists. The inner check
     * under the lock stops two threads that both saw null from each creating an instance.
     */
    public static StorageManager getInstance(Context context) {
        if (mSm == null) {
            synchronized (StorageManager.class) {
                if (mSm == null) {
                    mSm = new StorageManager(context);
                }
            }
        }

        return mSm;
    }

    private StorageManager(Context context) {
        this.mContext = context;
    }

    public final <V> void putPreferValue(String namespace, String key, V value) {
        // A null value is dropped rather than written, so it does not remove an existing entry for
        // the key.
        if (mContext == null || value == null) {
            return;
        }
        final Class<?> clazz = value.getClass();
        SharedPreferences.Editor editor = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
        // The value arrives boxed, so passing 5 matches Integer.class and is stored with putInt,
        // while a StringBuffer is stored as its text.
        if (float.class.equals(clazz) || Float.class.equals(clazz)) {
            editor.putFloat(key, (float) value).apply();
        } else if (String.class.equals(clazz) || StringBuffer.class.equals(clazz)) {
            editor.putString(key, String.valueOf(value)).apply();
        } else if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
            editor.putInt(key, (int) value).apply();
        } else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
            editor.putLong(key, (long) value).apply();
        } else if (boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
            editor.putBoolean(key, (boolean) value).apply();
        }
    }

    /**
     * All entries are written through one editor with a single apply at the end, so they are
     * committed together. A null or empty map returns early and writes nothing.
     */
    public final <V> void putPreferValues(String namespace, ArrayMap<String, V> values) {
        int len = 0;
        if (values != null) {
            len = values.size();
        }
        if (mContext == null || len == 0) {
            return;
        }

        SharedPreferences.Editor editor = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < len; i++) {
            String key = values.keyAt(i);
            V value = values.get(key);
            // A null value is stored with putString(key, null), which SharedPreferences treats as
            // removing the key.
            if (value == null) {
                editor.putString(key, null);
                continue;
            }
            final Class<?> clazz = value.getClass();
            if (float.class.equals(clazz) || Float.class.equals(clazz)) {
                editor.putFloat(key, (float) value);
            } else if (String.class.equals(clazz) || StringBuffer.class.equals(clazz)
                    || StringBuilder.class.equals(clazz)) {
                editor.putString(key, String.valueOf(value));
            } else if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
                editor.putInt(key, (int) value);
            } else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
                editor.putLong(key, (long) value);
            } else if (boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
                editor.putBoolean(key, (boolean) value);
            }
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public final <V> V getPreferValue(String namespace, String key, V defVal) {
        V val = null;
        if (mContext == null || defVal == null) {
            return val;
        }
        final Class<?> clazz = defVal.getClass();
        SharedPreferences sp = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE);
        if (float.class.equals(clazz) || Float.class.equals(clazz)) {
            val = (V) Float.valueOf(sp.getFloat(key, (float) defVal));
        } else if (String.class.equals(clazz) || StringBuffer.class.equals(clazz)) {
            val = (V) sp.getString(key, String.valueOf(defVal));
        } else if (int.class.equals(clazz) || Integer.class.equals(clazz)) {
            val = (V) Integer.valueOf(sp.getInt(key, (int) defVal));
        } else if (long.class.equals(clazz) || Long.class.equals(clazz)) {
            val = (V) Long.valueOf(sp.getLong(key, (long) defVal));
        } else if (boolean.class.equals(clazz) || Boolean.class.equals(clazz)) {
            val = (V) Boolean.valueOf(sp.getBoolean(key, (Boolean) defVal));
        }
        return val;
    }

    public final void removePreferValue(String namespace, String key) {
        if (mContext == null) {
            return;
        }
        mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * All removals share one editor, and apply runs only when at least one key was given; a null
     * array returns without touching the file.
     */
    public final void removePreferValues(String namespace, String... keys) {
        if (mContext == null || keys == null) {
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        if (keys.length > 0) {
            editor.apply();
        }
    }

}
