/*
 * Clamps a long into a range; when min exceeds max, min wins, as clamp(5, 10, 3) gives 10.
 */
package com.kochava.core.util.internal;

import androidx.annotation.AnyThread;

@AnyThread
public final class MathUtil
{
	private MathUtil()
	{
	}

	public static long clamp(final long value, final long min, final long max)
	{
		return Math.max(min, Math.min(max, value));
	}
}
