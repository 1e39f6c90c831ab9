/*
 * Wall-clock time and conversions between milliseconds and fractional seconds, as used by the rate
 * limit and the public API.
 */
package com.kochava.core.util.internal;

import androidx.annotation.AnyThread;

@AnyThread
public final class TimeUtil
{
	private TimeUtil()
	{
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public static double millisToSecondsDecimal(final long millis)
	{
		// Floating division keeps the fraction: 1500 gives 1.5.
		return millis / 1000.0;
	}

	public static long secondsDecimalToMillis(final double seconds)
	{
		// Math.round goes to the nearest millisecond: 2.5 gives 2500, NaN gives 0, and values past
		// the long range saturate.
		return Math.round(seconds * 1000.0);
	}
}
