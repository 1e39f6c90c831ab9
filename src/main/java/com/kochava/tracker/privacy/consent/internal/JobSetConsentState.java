/*
 * A one-shot job that runs on the worker queue and stores a new consent state on the profile. The
 * base Job constructor also receives the advanced-instruction job's id. doAction finishes at once,
 * so all of the work happens in doPostAction. There the job stores the state and a timestamp and
 * reapplies the profile settings. When the init response says GDPR applies, certain transitions
 * also reset the device, cancel the persistent jobs, or record a consent timing action.
 */
package com.kochava.tracker.privacy.consent.internal;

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
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.datapoint.internal.SdkTimingAction;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class JobSetConsentState
		extends Job<Void>
{
	@NonNull
	public static final String id = Jobs.JobSetConsentState;

	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * This is the state the job asks for, fixed when the job is built. It is compared by identity
	 * with the stored state in doPostAction.
	 */
	@VisibleForTesting
	@NonNull
	public final ConsentState consentState;

	private JobSetConsentState(@NonNull final ConsentState consentState)
	{
		// OneShot on TaskQueue.Worker, with the advanced-instruction job id passed to the base
		// class.
		super(
				id,
				Arrays.asList(Jobs.JobExecuteAdvancedInstruction),
				JobType.OneShot,
				TaskQueue.Worker,
				classLogger
		);
		this.consentState = consentState;
	}

	/**
	 * Each call builds a new job instance, so two calls with the same state give two separate
	 * jobs.
	 */
	@NonNull
	@Contract("_ -> new")
	public static JobApi build(@NonNull final ConsentState consentState)
	{
		return new JobSetConsentState(consentState);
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
		// Completes at once with no data. The state change is made in doPostAction.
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
		// If nothing changed, the job returns early: no timestamp update, no settings reapply, no
		// reset and no timing action.
		if (launchParameters.profile.privacy().getConsentState() == consentState) {
			return;
		}

		classLogger.trace("Setting new consent state " + consentState);

		// The old state is read before setConsentState runs, so the transition checks below see
		// the previous value.
		final ConsentState oldConsentState = launchParameters.profile.privacy().getConsentState();
		final boolean gdprApplies = launchParameters.profile.init().getResponse().getPrivacy().getIntelligentConsent().isGdprApplies();

		launchParameters.profile.privacy().setConsentState(consentState);
		launchParameters.profile.privacy().setConsentStateTimeMillis(TimeUtil.currentTimeMillis());

		// Settings are applied again with the new consent state already stored.
		launchParameters.profile.applySettings(
				launchParameters.instanceState,
				launchParameters.dataPointManager,
				launchParameters.privacyProfileManager,
				launchParameters.rateLimit);

		// Consent transitions only reset the device or record timing actions when GDPR applies
		if (gdprApplies) {
			// Three transitions reset the device: DECLINED to GRANTED, GRANTED to DECLINED, and
			// NOT_ANSWERED to DECLINED. NOT_ANSWERED to GRANTED does not reset, and neither does
			// any move into NOT_ANSWERED.
			final boolean shouldResetDevice = (oldConsentState == ConsentState.DECLINED && consentState == ConsentState.GRANTED) ||
					(oldConsentState == ConsentState.GRANTED && consentState == ConsentState.DECLINED) ||
					(oldConsentState == ConsentState.NOT_ANSWERED && consentState == ConsentState.DECLINED);

			if (shouldResetDevice) {
				launchParameters.profile.resetDevice(
						launchParameters.instanceState,
						launchParameters.dataPointManager,
						launchParameters.privacyProfileManager,
						launchParameters.rateLimit);

				// After the reset, each job id in Jobs.PersistentJobs is cancelled.
				for (final String jobId : Jobs.PersistentJobs) {
					super.cancelJobById(jobId);
				}
			}

			// The && operators bind tighter than ||, so this matches DECLINED to GRANTED or
			// NOT_ANSWERED to GRANTED. DECLINED to GRANTED therefore both resets the device and
			// records ConsentUnrestricted.
			if (oldConsentState == ConsentState.DECLINED && consentState == ConsentState.GRANTED ||
					oldConsentState == ConsentState.NOT_ANSWERED && consentState == ConsentState.GRANTED) {
				launchParameters.dataPointManager.appendSdkTimingAction(SdkTimingAction.ConsentUnrestricted);
			}
		}
	}
}
