/*
 * A one-shot worker job that makes one change on the privacy profile manager. It either registers
 * a user profile or enables or disables a profile by name. Which change it makes depends on which
 * of the two nullable fields its factory set. doAction finishes at once, and the change is applied
 * in doPostAction from the launch parameters' manager.
 */
package com.kochava.tracker.privacy.profile.internal;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class JobUpdatePrivacyProfile
		extends Job<Void>
{
	@NonNull
	public static final String id = Jobs.JobUpdatePrivacyProfile;

	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Set only by buildRegisterProfile and null otherwise.
	 */
	@VisibleForTesting
	@Nullable
	public final PrivacyProfileApi privacyProfile;

	/**
	 * Set only by buildSetProfileEnabled: first holds the profile name, second the enabled flag.
	 */
	@VisibleForTesting
	@Nullable
	public final Pair<String,Boolean> profileEnabled;

	/**
	 * Private so that only the two factories can build the job. Each factory sets exactly one of
	 * the two fields.
	 */
	private JobUpdatePrivacyProfile(
			@Nullable final PrivacyProfileApi privacyProfile,
			@Nullable final Pair<String,Boolean> profileEnabled)
	{
		// Same base configuration as the consent job: OneShot, worker queue, and the
		// advanced-instruction job id.
		super(
				id,
				Arrays.asList(Jobs.JobExecuteAdvancedInstruction),
				JobType.OneShot,
				TaskQueue.Worker,
				classLogger
		);

		this.privacyProfile = privacyProfile;
		this.profileEnabled = profileEnabled;
	}

	@NonNull
	@Contract("_ -> new")
	public static JobApi buildRegisterProfile(@NonNull final PrivacyProfileApi privacyProfile)
	{
		return new JobUpdatePrivacyProfile(privacyProfile, null);
	}

	@NonNull
	@Contract("_, _ -> new")
	public static JobApi buildSetProfileEnabled(
			@NonNull final String profileName,
			final boolean enabled)
	{
		// The boolean is boxed into the Pair and unboxed again in doPostAction.
		return new JobUpdatePrivacyProfile(null, new Pair<>(profileName, enabled));
	}

	// Job Section
	// -------------------------------------

	@WorkerThread
	@Override
	protected @NonNull
	JobConfigApi initialize(@NonNull final JobParams launchParameters)
	{
		return JobConfig.build();
	}

	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams launchParameters)
	{
		// Returns false so the base class never treats the action as already done.
		return false;
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams launchParameters) {}

	@WorkerThread
	@Override
	@NonNull
	protected JobResultApi<Void> doAction(
			@NonNull final JobParams launchParameters,
			@NonNull final JobAction triggerAction)
	{
		// Completes at once with no data. The change is made in doPostAction.
		return JobResult.buildComplete();
	}

	@WorkerThread
	@Override
	protected void doPostAction(
			@NonNull final JobParams launchParameters,
			@Nullable final Void actionData,
			final boolean actionSuccess,
			final boolean fromTimeout)
	{
		// privacyProfile is checked first. If both fields were null nothing would happen, but
		// neither factory builds that case.
		if (privacyProfile != null) {
			launchParameters.privacyProfileManager.registerUserProfile(privacyProfile);
		} else if (profileEnabled != null) {
			launchParameters.privacyProfileManager.setProfileEnabled(profileEnabled.first, profileEnabled.second);
		}
	}
}
