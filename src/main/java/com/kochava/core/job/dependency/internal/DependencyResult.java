/*
 * Immutable outcome of one dependency update: met or not, plus a re-check delay where -1 means no
 * re-check.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class DependencyResult
		implements
		DependencyResultApi
{
	private final boolean met;
	private final long delayMillis;

	private DependencyResult(final boolean met, final long delayMillis)
	{
		this.met = met;
		this.delayMillis = delayMillis;
	}

	public static @NonNull DependencyResultApi buildMet()
	{
		return new DependencyResult(true, -1);
	}

	public static @NonNull DependencyResultApi buildNotMet()
	{
		return new DependencyResult(false, -1);
	}

	/**
	 * A negative delay is clamped to 0, so -5 asks for an immediate re-check rather than giving
	 * the -1 that means none.
	 */
	public static @NonNull DependencyResultApi buildNotMetWithDelay(final long delayMillis)
	{
		return new DependencyResult(false, Math.max(0, delayMillis));
	}

	@Override
	public boolean isMet()
	{
		return met;
	}

	@Override
	public long getDelayMillis()
	{
		return delayMillis;
	}
}
