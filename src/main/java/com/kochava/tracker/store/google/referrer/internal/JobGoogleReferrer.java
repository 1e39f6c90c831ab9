/*
 * Runs a persistent job on the IO queue that reads the Play install referrer through
 * InstallReferrerClient and stores the result in the profile. doAction opens a client under the
 * shared lock and returns a go-async result with the init response's timeout. The connection
 * listener then either gathers the details and completes the job, or routes the failure through
 * handleGatherFailure, which schedules a delayed retry or completes with a failure record.
 * attemptCount is shared by both paths and starts at 1, so the init response's retries allow
 * retries + 1 attempts, and doPostAction stores the completed value.
 */
package com.kochava.tracker.store.google.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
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
import com.kochava.tracker.init.internal.InitResponseGoogleReferrerApi;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * The Google Referrer Job
 * <p>
 * Gathers the install referrer.
 */
@AnyThread
public final class JobGoogleReferrer
		extends Job<GoogleReferrerApi>
{
	@NonNull
	public static final String id = Jobs.JobGoogleReferrer;

	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", id);
	/**
	 * Static, so every instance guards its own referrerClient with the same monitor; all reads and
	 * writes of the client in this class happen inside it.
	 */
	private static final Object lock = new Object();
	/**
	 * Attempt number of the current run, starting at 1; it is raised before each retry and passed
	 * into every success or failure record.
	 */
	private int attemptCount = 1;
	/**
	 * Client of the attempt in progress; null before the first attempt and again once
	 * closeReferrerClient has run.
	 */
	private InstallReferrerClient referrerClient = null;

	private JobGoogleReferrer()
	{
		// Passes the init and group-sleep job ids, a persistent type and the IO queue to the base
		// Job.
		super(id,
			  Arrays.asList(Jobs.JobInit,
							Jobs.JobGroupSleep),
			  JobType.Persistent,
			  TaskQueue.IO,
			  logger);
	}

	@Contract(" -> new")
	@NonNull
	public static JobApi build()
	{
		return new JobGoogleReferrer();
	}

	@Contract("_ -> new")
	private InstallReferrerStateListener buildReferrerStateListener(@NonNull final JobParams jobParams)
	{
		// Each attempt gets a fresh listener bound to its JobParams; every path out of its
		// callbacks ends in updateJobFromAsync, directly or through handleGatherFailure.
		return new InstallReferrerStateListener()
		{
			public void onInstallReferrerSetupFinished(final int responseCode)
			{
				try {
					final GoogleReferrerStatus status = mapResponseCode(responseCode);
					logger.trace("Referrer client setup finished with status " + status);
					// Any non-OK code, such as FEATURE_NOT_SUPPORTED, goes through the retry logic
					// instead of completing directly.
					if (status != GoogleReferrerStatus.Ok) {
						handleGatherFailure(jobParams, status);
						return;
					}

					// Use the instance in a synchronized manner
					synchronized (lock) {
						if (referrerClient != null) {
							final GoogleReferrerApi googleReferrerApi = gatherReferrer(referrerClient);
							// The client is closed right after reading, so a finished attempt
							// leaves no open connection.
							closeReferrerClient();

							// Finished.
							updateJobFromAsync(JobResult.buildCompleteWithData(googleReferrerApi));
						}
						else {
							// A null client means it was closed before setup finished, so the
							// attempt counts as a failure.
							handleGatherFailure(jobParams, GoogleReferrerStatus.MissingDependency);
						}
					}
				}
				catch (final Throwable e) {
					logger.trace("Unable to read the referrer: " + e.getMessage());
					// Errors thrown while gathering or completing are reported as a missing
					// dependency and may still be retried.
					handleGatherFailure(jobParams,
										GoogleReferrerStatus.MissingDependency);
				}
			}

			public void onInstallReferrerServiceDisconnected()
			{
				logger.trace("Referrer client disconnected");
				// A disconnect also goes through retry handling, so it can schedule another
				// attempt.
				handleGatherFailure(jobParams,
									GoogleReferrerStatus.ServiceDisconnected);
			}
		};
	}

	/**
	 * Shared failure path for the asynchronous callbacks: closes the client, then retries or
	 * completes with a failure record.
	 */
	private void handleGatherFailure(@NonNull final JobParams jobParams,
									 @NonNull final GoogleReferrerStatus status)
	{
		closeReferrerClient();

		final InitResponseGoogleReferrerApi responseGoogleReferrer = jobParams.profile.init().getResponse().getGoogleReferrer();
		final GoogleReferrerApi googleReferrerApi = GoogleReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), status);

		// If supported and retries remain, retry after a delay.
		if (googleReferrerApi.isSupported() && attemptCount < responseGoogleReferrer.getRetries() + 1) {
			// With retries = 2, attempts 1 and 2 get here and wait getRetryWaitMillis, while
			// attempt 3 fails 3 < 3 and completes; a failure record that is not supported
			// completes at once.
			logger.trace("Gather failed, retrying in " + TimeUtil.millisToSecondsDecimal(responseGoogleReferrer.getRetryWaitMillis()) + " seconds");
			attemptCount++;
			updateJobFromAsync(JobResult.buildGoDelay(responseGoogleReferrer.getRetryWaitMillis()));
		}
		else {
			// Finished.
			updateJobFromAsync(JobResult.buildCompleteWithData(googleReferrerApi));
		}
	}

	/**
	 * Picks the richest result form the library allows: V1 without instant data, V1.1 when instant
	 * data exists but a server timestamp or install version is missing, otherwise V2.
	 */
	@NonNull
	private GoogleReferrerApi gatherReferrer(@NonNull final InstallReferrerClient installReferrerClient)
	{
		// Safely get the referrer server response.
		@Nullable final ReferrerDetails responseReferrer;
		try {
			responseReferrer = installReferrerClient.getInstallReferrer();

			// A null response and a throwing call map to different statuses: MissingDependency
			// versus NoData.
			if (responseReferrer == null) {
				return GoogleReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), GoogleReferrerStatus.MissingDependency);
			}
		}
		catch (final Throwable ignore) {
			return GoogleReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), GoogleReferrerStatus.NoData);
		}

		final String token = responseReferrer.getInstallReferrer();
		final long installBeginTimestampSeconds = responseReferrer.getInstallBeginTimestampSeconds();
		final long referrerClickTimestampSeconds = responseReferrer.getReferrerClickTimestampSeconds();
		Boolean googlePlayInstantParam = null;
		Long installBeginTimestampServerSeconds = null;
		Long referrerClickTimestampServerSeconds = null;
		String installVersion = null;

		try {
			// Only available in Google Install Referrer library 2.1 or greater,
			// so check each method exists before calling it.
			responseReferrer.getClass().getMethod("getGooglePlayInstantParam");
			// getMethod throws NoSuchMethodException when a method is absent, which jumps to the
			// catch and leaves this field and later ones null; fields already read keep their
			// values.
			googlePlayInstantParam = responseReferrer.getGooglePlayInstantParam();

			responseReferrer.getClass().getMethod("getInstallBeginTimestampServerSeconds");
			installBeginTimestampServerSeconds = responseReferrer.getInstallBeginTimestampServerSeconds();

			responseReferrer.getClass().getMethod("getReferrerClickTimestampServerSeconds");
			referrerClickTimestampServerSeconds = responseReferrer.getReferrerClickTimestampServerSeconds();

			responseReferrer.getClass().getMethod("getInstallVersion");
			installVersion = responseReferrer.getInstallVersion();
		}
		catch (final Throwable ignore) {
			logger.trace("Old version of the Google Install Referrer library detected, upgrade to version 2.1 or newer for full functionality");
		}

		// Do not use the new features if `google_play_instant` functionality is not supported.
		if (googlePlayInstantParam == null) {
			// Null here means the first probe failed, so none of the newer fields were read.
			return GoogleReferrer.buildSuccessV1(attemptCount, getSecondsDecimalSinceStart(), token, installBeginTimestampSeconds, referrerClickTimestampSeconds);
		}
		// Incomplete data.
		if (installBeginTimestampServerSeconds == null || referrerClickTimestampServerSeconds == null || installVersion == null) {
			return GoogleReferrer.buildSuccessV1Dot1(attemptCount, getSecondsDecimalSinceStart(), token, installBeginTimestampSeconds, referrerClickTimestampSeconds, googlePlayInstantParam);
		}

		return GoogleReferrer.buildSuccessV2(attemptCount, getSecondsDecimalSinceStart(), token, installBeginTimestampSeconds,
											 installBeginTimestampServerSeconds, referrerClickTimestampSeconds, referrerClickTimestampServerSeconds,
											 googlePlayInstantParam, installVersion);
	}

	private void closeReferrerClient()
	{
		synchronized (lock) {
			try {
				// The field is cleared below even if endConnection throws, so a second close does
				// nothing.
				final InstallReferrerClient installReferrerClient = referrerClient;
				if (installReferrerClient != null) {
					installReferrerClient.endConnection();
				}
			}
			catch (final Throwable e) {
				logger.trace("Unable to close the referrer client: " + e.getMessage());
			}
			referrerClient = null;
		}
	}

	@NonNull
	private GoogleReferrerStatus mapResponseCode(final int responseCode)
	{
		// Translates the library's response codes; any unknown code becomes OtherError.
		switch (responseCode) {
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
				return GoogleReferrerStatus.ServiceDisconnected;
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				return GoogleReferrerStatus.ServiceUnavailable;
			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				return GoogleReferrerStatus.FeatureNotSupported;
			case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
				return GoogleReferrerStatus.DeveloperError;
			case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
				return GoogleReferrerStatus.PermissionError;
			case InstallReferrerClient.InstallReferrerResponse.OK:
				return GoogleReferrerStatus.Ok;
			default:
				return GoogleReferrerStatus.OtherError;
		}
	}

	@WorkerThread
	@NonNull
	@Override
	protected JobConfigApi initialize(@NonNull final JobParams jobParams)
	{
		return JobConfig.build();
	}

	/**
	 * Reports done when no work is needed: referrer gathering disabled by init, the
	 * install_referrer key blocked, or a stored result already marked gathered.
	 */
	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams jobParams)
	{
		// Return true because it is not enabled.
		if (!jobParams.profile.init().getResponse().getGoogleReferrer().isEnabled()) {
			return true;
		}

		// Return true because the Google Referrer key is not allowed so we are done.
		if (!jobParams.dataPointManager.isKeyAllowed(PayloadType.Install, "install_referrer")) {
			return true;
		}

		// Return true or false if the referrer was gathered.
		final GoogleReferrerApi googleReferrerApi = jobParams.profile.install().getGoogleReferrer();
		// A stored record that is not marked gathered leaves the action reported incomplete.
		return googleReferrerApi != null && googleReferrerApi.isGathered();
	}

	/**
	 * Resets the attempt count so each run counts its retries from 1 again.
	 */
	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams jobParams)
	{
		// Reset the attempt counter.
		attemptCount = 1;
	}

	@NonNull
	@WorkerThread
	@Override
	protected JobResultApi<GoogleReferrerApi> doAction(@NonNull final JobParams jobParams,
													   @NonNull final JobAction triggerAction)
	{
		final InitResponseGoogleReferrerApi responseGoogleReferrer = jobParams.profile.init().getResponse().getGoogleReferrer();

		// A timeout resume means the previous attempt never reported back; its client is closed,
		// and the run ends as TimedOut once attempts reach retries + 1, otherwise the count rises
		// and a new attempt starts below.
		if (triggerAction == JobAction.ResumeAsyncTimeOut) {
			closeReferrerClient();

			if (attemptCount >= responseGoogleReferrer.getRetries() + 1) {
				return JobResult.buildCompleteWithData(GoogleReferrer.buildFailure(attemptCount,
																				   getSecondsDecimalSinceStart(),
																				   GoogleReferrerStatus.TimedOut));
			}
			else {
				attemptCount++;
			}
		}

		try {
			// Use the instance in a synchronized manner and dispose of it after each use.
			synchronized (lock) {
				// Creating and starting under the lock means a callback that arrives during
				// startConnection waits until referrerClient is assigned.
				referrerClient = InstallReferrerClient.newBuilder(jobParams.instanceState.getContext()).build();
				referrerClient.startConnection(buildReferrerStateListener(jobParams));
			}
		}
		catch (final Throwable e) {
			logger.trace("Unable to create referrer client: " + e.getMessage());
			// Failing to build or connect completes immediately, with no retry.
			return JobResult.buildCompleteWithData(GoogleReferrer.buildFailure(attemptCount,
																			   getSecondsDecimalSinceStart(),
																			   GoogleReferrerStatus.MissingDependency));
		}

		// The job now waits up to the init response's timeout for the listener to report a result.
		return JobResult.buildGoAsyncWithTimeout(responseGoogleReferrer.getTimeoutMillis());
	}

	@WorkerThread
	@Override
	protected void doPostAction(@NonNull final JobParams jobParams,
								@Nullable final GoogleReferrerApi resultValue,
								final boolean didReachCompletion,
								final boolean didReachTimeout)
	{
		// Nothing to do if it did not run or there is no data.
		if (!didReachCompletion || resultValue == null) {
			// Failure records are stored as well; only runs that did not complete, or that have no
			// value, are skipped.
			return;
		}

		// Store the referrer.
		jobParams.profile.install().setGoogleReferrer(resultValue);
		// The same record is also handed to the data point identifiers, and its completion is
		// logged as an SDK timing action.
		jobParams.dataPointManager.getDataPointIdentifiers().setGoogleReferrer(resultValue);
		jobParams.dataPointManager.appendSdkTimingAction(SdkTimingAction.GoogleReferrerCompleted);
	}
}
