/*
 * Dependency gate that, in an instant app with instant apps enabled, holds dependent jobs until an
 * instant app deeplink is stored in the install profile or a wait measured from SDK instance start
 * has passed; in any other app it is met at once. Once init has been received this launch, update
 * returns a delay hint for the time that remains. When the framework reports the gate as met, a
 * timing data point is recorded.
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
import com.kochava.tracker.datapoint.internal.SdkTimingAction;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

@AnyThread
public final class DependencyInstantAppDeeplinkProcessed
	extends Dependency
{
	@NonNull
	public static final String id = Jobs.DependencyInstantAppDeeplinkProcessed;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	private DependencyInstantAppDeeplinkProcessed()
	{
		super(id, classLogger);
	}

	/**
	 * Creates a dependency which requires the Instant App deeplink to be processed.
	 *
	 * @return The dependency.
	 */
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyInstantAppDeeplinkProcessed();
	}

	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		return DependencyConfig.buildDefaultMet();
	}

	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams params)
	{
		// Outside an enabled instant app, nothing needs to wait.
		if (!params.instanceState.isInstantAppsEnabled() || !params.instanceState.isInstantApp()) {
			return DependencyResult.buildMet();
		}

		// The wait length comes from the init response, so until one is received this launch the
		// gate has no deadline and stays unmet.
		if (!params.profile.init().isReceivedThisLaunch()) {
			return DependencyResult.buildNotMet();
		}

		if (params.profile.install().getInstantAppDeeplink() != null) {
			return DependencyResult.buildMet();
		}

		final long waitMillis = params.profile.init().getResponse().getInstantApps()
			.getInstallDeeplinkWaitMillis();

		// The deadline is instance start plus the configured wait: a start at 5,000 ms with a
		// 2,000 ms wait gives 7,000 ms, and at 6,200 ms the delay returned below is 800 ms.
		final long instantAppTimeoutEnd = params.instanceState.getStartTimeMillis() + waitMillis;
		if (TimeUtil.currentTimeMillis() > instantAppTimeoutEnd) {
			return DependencyResult.buildMet();
		}

		final long sleepDuration = instantAppTimeoutEnd - TimeUtil.currentTimeMillis();
		return DependencyResult.buildNotMetWithDelay(sleepDuration);
	}

	@Override
	protected void onIsMetUpdated(
		@NonNull final JobParams params,
		final boolean isMet)
	{
		// Only a met update is recorded, and only for enabled instant apps, which mirrors the
		// bypass check in update.
		if (!isMet) {
			return;
		}

		if (!params.instanceState.isInstantAppsEnabled() || !params.instanceState.isInstantApp()) {
			return;
		}

		params.dataPointManager.appendSdkTimingAction(SdkTimingAction.InstantAppDeeplinkReady);
	}
}
