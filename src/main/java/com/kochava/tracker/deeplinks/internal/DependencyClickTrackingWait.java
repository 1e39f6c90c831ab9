/*
 * Dependency gate that, unless the session is backgrounded, holds dependent jobs until the click
 * queue is empty and a configured tracking wait has passed since the last click was removed. The
 * job framework calls initialize, which starts the gate as met, then calls update to re-evaluate
 * it, with a delay hint when the remaining wait is known.
 */
package com.kochava.tracker.deeplinks.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

@AnyThread
public final class DependencyClickTrackingWait
	extends Dependency
{
	@NonNull
	public static final String id = Jobs.DependencyClickTrackingWait;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	private DependencyClickTrackingWait()
	{
		super(id, classLogger);
	}

	/**
	 * Creates a dependency which requires that any tracking processing be complete for a timeout.
	 *
	 * @return The dependency.
	 */
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyClickTrackingWait();
	}

	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		return DependencyConfig.buildDefaultMet();
	}

	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams params)
	{
		// Bypass the wait time in certain circumstances
		if (!params.sessionManager.isStateBackgrounded()) {
			// Any click still queued means tracking is in progress, so the gate stays unmet with
			// no delay and is checked again later.
			if (params.profile.clickQueue().length() > 0) {
				return DependencyResult.buildNotMet();
			}
			// The wait ends at the last removal time plus the init response's tracking wait; for
			// example, a last removal at 10,000 ms with a 3,000 ms wait ends at 13,000 ms.
			final long clickTrackingWaitEndTimeMillis = params.profile.clickQueue().getLastRemoveTimeMillis() + params.profile.init().getResponse().getNetworking().getTrackingWaitMillis();
			if (TimeUtil.currentTimeMillis() > clickTrackingWaitEndTimeMillis) {
				return DependencyResult.buildMet();
			}

			// Returns the remaining time as the delay, so at 11,500 ms in that example the delay
			// is 1,500 ms.
			return DependencyResult.buildNotMetWithDelay(clickTrackingWaitEndTimeMillis - TimeUtil.currentTimeMillis());
		}

		// While backgrounded, the wait is skipped entirely and the gate is met.
		return DependencyResult.buildMet();
	}
}
