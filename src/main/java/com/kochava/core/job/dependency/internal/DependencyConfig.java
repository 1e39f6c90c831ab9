/*
 * Immutable default met state for a dependency, made only by the two factories; JobManager reads
 * it on a dependency's first check as the state later updates are compared with.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class DependencyConfig
		implements
		DependencyConfigApi
{
	private final boolean defaultMet;

	private DependencyConfig(final boolean defaultMet)
	{
		this.defaultMet = defaultMet;
	}

	public static @NonNull DependencyConfigApi buildDefaultMet()
	{
		return new DependencyConfig(true);
	}

	public static @NonNull DependencyConfigApi buildDefaultNotMet()
	{
		return new DependencyConfig(false);
	}

	@Override
	public boolean isDefaultMet()
	{
		return defaultMet;
	}
}
