/*
 * Hands out distinct request codes from one static counter, so each caller gets its own code.
 */
package com.selverel.libs;

/**
 * Hands out request codes for startActivityForResult. The codes start above the app's literal
 * ones (0, 6 and 7) and stay far below 0xffff.
 */
public class RequestCodes {
    /**
     * Every call takes the next value, so codes are handed out in order.
     */
    private static int next = 100;

    /** A fresh code on every call; owner names the class that will use it. */
    public static synchronized int nextCode(Class<?> owner) {
        return next++;
    }
}
