/*
 * Bundle of the shared services that each job and dependency receives: profile storage, instance
 * state, data point manager, session manager, privacy profile manager and rate limit. Jobs read
 * and write through these, for example JobInit stores the init answer in the profile and passes
 * four of them to applySettings, while the payload helpers read the rate limit and data point
 * manager. Fields are final and public, and the only way to build one is build, which takes all
 * six.
 */
package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.internal.InstanceStateApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.tracker.profile.internal.ProfileApi;
import com.kochava.tracker.session.internal.SessionManagerApi;

import org.jetbrains.annotations.Contract;

/**
 * What every job and dependency is given.
 */
@AnyThread
public final class JobParams
{
	/**
	 * Holds init and install state; the payload helpers read the stored init answer's general and
	 * networking sections from it.
	 */
	@NonNull
	public final ProfileApi profile;
	@NonNull
	public final InstanceStateApi instanceState;
	@NonNull
	public final DataPointManagerApi dataPointManager;
	@NonNull
	public final SessionManagerApi sessionManager;
	@NonNull
	public final PrivacyProfileManagerApi privacyProfileManager;
	@NonNull
	public final RateLimitApi rateLimit;

	private JobParams(
			@NonNull final ProfileApi profile,
			@NonNull final InstanceStateApi instanceState,
			@NonNull final DataPointManagerApi dataPointManager,
			@NonNull final SessionManagerApi sessionManager,
			@NonNull final PrivacyProfileManagerApi privacyProfileManager,
			@NonNull final RateLimitApi rateLimit)
	{
		this.profile = profile;
		this.instanceState = instanceState;
		this.dataPointManager = dataPointManager;
		this.sessionManager = sessionManager;
		this.privacyProfileManager = privacyProfileManager;
		this.rateLimit = rateLimit;
	}

	@Contract("_, _, _, _, _, _ -> new")
	public static @NonNull JobParams build(
			@NonNull final ProfileApi profile,
			@NonNull final InstanceStateApi instanceState,
			@NonNull final DataPointManagerApi dataPointManager,
			@NonNull final SessionManagerApi sessionManager,
			@NonNull final PrivacyProfileManagerApi privacyProfileManager,
			@NonNull final RateLimitApi rateLimit)
	{
		return new JobParams(profile, instanceState, dataPointManager, sessionManager, privacyProfileManager, rateLimit);
	}
}
