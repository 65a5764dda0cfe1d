/*
 * One static map is shared by the whole process, so an object put by one activity is still there
 * when the next one reads it, until clear runs or the process ends. The typed getters fall back to
 * a default when the key is missing or holds another type.
 */
package com.selverel.utils;

import java.util.HashMap;

/** An in-process key to object store for handing objects (mostly Bitmaps) from one activity to the next. */
public class ActivityPasser {
    static final HashMap<String, Object> values = new HashMap<String, Object>();

    /** null when the key is absent. */
    public static Object get(String key) {
        return values.get(key);
    }

    /**
     * Same as put; both overwrite any earlier value for the key.
     */
    public static void set(String key, Object value) {
        values.put(key, value);
    }

    public static void put(String key, Object value) {
        values.put(key, value);
    }

    public static void putString(String key, String value) {
        values.put(key, value);
    }

    public static void putInt(String key, int value) {
        values.put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public static int getInt(String key, int def) {
        Object v = values.get(key);
        // A value of another type, such as the String "5", also gives def.
        return v instanceof Integer ? (Integer) v : def;
    }

    public static boolean getBoolean(String key, boolean def) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public static void clear() {
        values.clear();
    }
}
