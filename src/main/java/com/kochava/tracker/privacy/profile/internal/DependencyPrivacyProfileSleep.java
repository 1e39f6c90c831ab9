/*
 * A dependency that is met only while the privacy profile manager is not in sleep. On initialize
 * it registers itself as a listener on that manager and starts out met. A sleep change calls
 * updateAll, which evaluates the dependency again through update. When onIsMetUpdated reports it
 * met, it appends a PrivacySleepDisabled timing action. Deny-list changes are ignored.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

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

@AnyThread
public final class DependencyPrivacyProfileSleep
		extends Dependency
		implements PrivacyProfileManagerChangedListener
{
	@NonNull
	public static final String id = Jobs.DependencyPrivacyProfileSleep;
	
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);
	
	private DependencyPrivacyProfileSleep()
	{
		super(
				id,
				classLogger
		);
	}
	
	@NonNull
	public static DependencyApi build()
	{
		return new DependencyPrivacyProfileSleep();
	}
	
	// Dependency Section
	// -------------------------------------
	
	@Override
	protected @NonNull
	DependencyConfigApi initialize(@NonNull final JobParams launchParameters)
	{
		// Registering here is what lets the manager's sleep changes reach onPrivacySleepChanged.
		launchParameters.privacyProfileManager.addChangedListener(this);
		// The dependency counts as met until the first update reads the sleep flag.
		return DependencyConfig.buildDefaultMet();
	}
	
	@Override
	protected @NonNull
	DependencyResultApi update(@NonNull final JobParams launchParameters)
	{
		// Sleep gives not met and no sleep gives met, read fresh from the manager on each update.
		final boolean isProfileSleep = launchParameters.privacyProfileManager.isSleep();
		
		if (isProfileSleep) {
			return DependencyResult.buildNotMet();
		} else {
			return DependencyResult.buildMet();
		}
	}
	
	// PrivacyProfileManagerChangedListener Section
	// -------------------------------------
	
	@Override
	public void onPrivacyDenyListChanged() {}
	
	@Override
	public void onPrivacySleepChanged()
	{
		// Delegates to the base class so the met state is evaluated again with the current sleep
		// flag.
		updateAll();
	}
	
	/**
	 * Only a met value records a timing action. A not-met value does nothing here.
	 */
	@Override
	protected void onIsMetUpdated(@NonNull final JobParams launchParameters, final boolean isMet)
	{
		// Once the dependency is met, record that privacy sleep was lifted.
		if (isMet) {
			launchParameters.dataPointManager.appendSdkTimingAction(SdkTimingAction.PrivacySleepDisabled);
		}
	}
}
