/*
 * Holds the application's MultiplexRunnable in a static field.
 */
package com.selverel.libs.activities;

import com.selverel.utils.MultiplexRunnable;

/**
 * Global configuration: the application's MultiplexRunnable, which answers numbered requests.
 */
public class Config {
    /**
     * Static, so one runnable serves the whole process until it is set again.
     */
    private static MultiplexRunnable onEventRunnable;

    public static void setOnEventRunnable(MultiplexRunnable runnable) {
        onEventRunnable = runnable;
    }
}
