/*
 * Compile-time boolean switches named for point dumping and low quality; both are false.
 */
package com.selverel.haircolor;

// custom debug options
public class Debug
{
	public final static boolean DUMP_POINTS = false;
	public final static boolean LOW_QUALITY = false;
}
