/*
 * A job dependency driven only by a flag fixed at construction. When the flag is true it reports
 * not met at initialize and on every update, with no retry delay. When the flag is false it
 * reports met both times and appends a HostSleepDisabled timing action during initialize. Nothing
 * here changes the flag, so a dependency that starts out not met stays that way for the life of
 * this instance.
 */
package com.kochava.tracker.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.tracker.datapoint.internal.SdkTimingAction;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

/**
 * Enforce host sleep.
 */
@AnyThread
public final class DependencyHostSleep
		extends
		Dependency
{
	@NonNull public static final String id = Jobs.DependencyHostSleep;

	private static final ClassLoggerApi logger = Logger.getInstance()
			.buildClassLogger("Tracker", id);

	/**
	 * Public for tests. Because it is final, initialize and update always agree on the answer.
	 */
	@VisibleForTesting
	public final boolean hostSleep;

	/**
	 * Build.
	 *
	 * @param hostSleep Whether to force host sleep.
	 * @return A dependency.
	 */
	public static @NonNull DependencyApi build(final boolean hostSleep)
	{
		return new DependencyHostSleep(hostSleep);
	}

	private DependencyHostSleep(final boolean hostSleep)
	{
		super(id, logger);

		this.hostSleep = hostSleep;
	}

	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		if (hostSleep) {
			return DependencyConfig.buildDefaultNotMet();
		} else {
			// The timing action is recorded only on the disabled path and only in initialize, not
			// on each update.
			params.dataPointManager.appendSdkTimingAction(SdkTimingAction.HostSleepDisabled);
			return DependencyConfig.buildDefaultMet();
		}
	}

	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams params)
	{
		// Met if host sleep is disabled.
		// Not met if host sleep is enabled.
		if (hostSleep) {
			// No delay is attached, so this gives no retry time.
			return DependencyResult.buildNotMet();
		} else {
			return DependencyResult.buildMet();
		}
	}
}
