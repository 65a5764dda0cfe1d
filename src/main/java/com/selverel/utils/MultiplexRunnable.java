/*
 * One method lets a single implementation serve several requests, chosen by id, for whichever
 * caller asks.
 */
package com.selverel.utils;

/** A callback that answers a numbered request from a caller. */
public interface MultiplexRunnable {
    Object run(Object caller, int id);
}
