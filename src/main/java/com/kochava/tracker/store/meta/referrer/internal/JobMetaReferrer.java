/*
 * Runs a persistent job on the IO task queue that collects a Meta install referrer and records it
 * for the install payload, with the JobInit and JobGroupSleep ids handed to the base Job.
 * isActionComplete decides whether collection is still needed, reading the init response, the data
 * point key rules and the referrer already stored in the install profile. doAction asks MetaUtil
 * for the referrer using the sources and app id from the init response. doPostAction stores that
 * result in the profile and the identifiers, and the profile copy is what isActionComplete checks
 * on later runs.
 */
package com.kochava.tracker.store.meta.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.datapoint.internal.SdkTimingAction;
import com.kochava.tracker.init.internal.InitResponseMetaReferrerApi;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.store.meta.internal.MetaUtil;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * Job used to trigger a MetaReferrer collection and apply the result if
 * possible.
 */
@AnyThread
public final class JobMetaReferrer
        extends Job<MetaReferrerApi> {
	@NonNull
	public static final String id = Jobs.JobMetaReferrer;

	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", id);

	@NonNull
	@Contract(" -> new")
	public static JobApi build() {
		return new JobMetaReferrer();
	}

	private JobMetaReferrer() {
		super(id,
				Arrays.asList(Jobs.JobInit, Jobs.JobGroupSleep),
				JobType.Persistent,
				TaskQueue.IO,
				logger);
	}

	@WorkerThread
	@Override
	@NonNull
	protected JobConfigApi initialize(@NonNull final JobParams params) {
		return JobConfig.build();
	}

	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params) {
		// When the init response disables the Meta referrer, the job counts as complete and never
		// tries to collect.
		if (!params.profile.init().getResponse().getMetaReferrer().isEnabled()) {
			return true;
		}
		// If the install payload may not carry the "meta_referrer" key, collecting has no use, so
		// this also counts as complete.
		if (!params.dataPointManager.isKeyAllowed(PayloadType.Install, "meta_referrer")) {
			return true;
		}

		final MetaReferrerApi metaReferrer = params.profile.install().getMetaReferrer();
		// A missing referrer, or one stored without being gathered, keeps the job incomplete.
		return (metaReferrer != null && metaReferrer.isGathered());
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params) {
		// Do nothing
	}

	@WorkerThread
	@Override
	@NonNull
	protected JobResultApi<MetaReferrerApi> doAction(@NonNull final JobParams params,
													 @NonNull final JobAction action) {
		final InitResponseMetaReferrerApi initReferrer = params.profile.init().getResponse().getMetaReferrer();

		final MetaReferrerApi metaReferrer;
		try {
			metaReferrer = MetaUtil.getReferrer(params.instanceState.getContext(),
					initReferrer.getSources(),
					initReferrer.getAppId());
		} catch (Throwable e) {
			// Any Throwable, not just checked exceptions, becomes a failure referrer, so doAction
			// always returns complete-with-data.
			logger.trace("Unable to read the referrer: " + e.getMessage());
			// Fall back to a failure referrer so the job still completes.
			return JobResult.buildCompleteWithData(MetaReferrer.buildFailure());
		}

		return JobResult.buildCompleteWithData(metaReferrer);
	}

	@WorkerThread
	@Override
	protected void doPostAction(@NonNull final JobParams params,
								@Nullable final MetaReferrerApi data,
								boolean wasActionRun,
								boolean timedOut) {
		// A run with data is stored even when it timed out; only a skipped action or null data
		// leaves the profile untouched.
		if (!wasActionRun || data == null) {
			return;
		}

		params.profile.install().setMetaReferrer(data);

		// Store our new identifier
		params.dataPointManager.getDataPointIdentifiers().setMetaReferrer(data);

		params.dataPointManager.appendSdkTimingAction(SdkTimingAction.MetaReferrerCompleted);
	}
}
