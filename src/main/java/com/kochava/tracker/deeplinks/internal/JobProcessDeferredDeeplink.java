/*
 * One-shot IO job that resolves the deferred deeplink for a first launch and hands it to a
 * listener on the UI thread. initialize clamps the caller's timeout to the init response's limits
 * and uses the result as the job timeout. doAction runs a chain of checks and returns a deeplink
 * paired with a reason string, or goes async after queueing install attribution retrieval. The
 * attribution callback then either finishes the job with an empty deeplink or resumes it.
 * doPostAction notifies the listener with the deeplink it was given, or with an empty one when no
 * data arrived, and replaces the reason when the job timed out.
 */
package com.kochava.tracker.deeplinks.internal;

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
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.MathUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.attribution.RetrievedInstallAttributionListener;
import com.kochava.tracker.attribution.internal.InstallAttributionResponseApi;
import com.kochava.tracker.attribution.internal.JobRetrieveInstallAttribution;
import com.kochava.tracker.deeplinks.Deeplink;
import com.kochava.tracker.deeplinks.DeeplinkApi;
import com.kochava.tracker.deeplinks.ProcessedDeeplinkListener;
import com.kochava.tracker.init.internal.InitResponseDeeplinksDeferredPrefetchApi;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * Job responsible for managing and processing deferred deeplinks based on installs.
 */
@AnyThread
public final class JobProcessDeferredDeeplink
	extends Job<Pair<DeeplinkApi, String>>
	implements RetrievedInstallAttributionListener
{
	@NonNull
	public static final String id = Jobs.JobProcessDeferredDeeplink;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Called from doPostAction, on the UI thread, with the resolved or empty deeplink.
	 */
	@VisibleForTesting
	@NonNull
	public final ProcessedDeeplinkListener processedDeeplinkListener;

	/**
	 * The caller's requested timeout before clamping; initialize bounds it to the init response's
	 * minimum and maximum.
	 */
	@VisibleForTesting
	public final long inputTimeoutMillis;

	private JobProcessDeferredDeeplink(
		final long inputTimeoutMillis,
		@NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
	{
		super(
			id,
			Arrays.asList(Jobs.DependencyPostInstallReady, Jobs.JobGroupPublicApiSetters),
			JobType.OneShot,
			TaskQueue.IO,
			classLogger);
		this.inputTimeoutMillis = inputTimeoutMillis;
		this.processedDeeplinkListener = processedDeeplinkListener;
	}

	/**
	 * Process a deferred deeplink.
	 *
	 * @param inputTimeoutMillis        The requested timeout in milliseconds, clamped to the configured limits.
	 * @param processedDeeplinkListener A single instance method callback to receive the processed deeplink.
	 * @return Internal job info that should be sent to the job manager.
	 */
	@NonNull
	@Contract("_, _ -> new")
	public static JobApi build(
		final long inputTimeoutMillis,
		@NonNull final ProcessedDeeplinkListener processedDeeplinkListener)
	{
		return new JobProcessDeferredDeeplink(inputTimeoutMillis, processedDeeplinkListener);
	}

	private void queueRetrieveInstallAttribution()
	{
		// Passes this job as the attribution listener so that onRetrievedInstallAttribution can
		// resume it or finish it.
		queueJob(JobRetrieveInstallAttribution.build(this));
	}

	@WorkerThread
	@Override
	protected @NonNull JobConfigApi initialize(@NonNull final JobParams params)
	{
		final long minMillis = params.profile.init().getResponse().getDeeplinks().getTimeoutMinimumMillis();
		final long maxMillis = params.profile.init().getResponse().getDeeplinks().getTimeoutMaximumMillis();
		// Clamp example: a request of 30,000 ms with limits of 1,000 and 15,000 gives 15,000 ms,
		// and a request of 500 gives 1,000 ms.
		final long effectiveTimeoutMillis = MathUtil
			.clamp(inputTimeoutMillis, minMillis, maxMillis);

		Logger.debugDiagnostic(classLogger, "Processing a deferred deeplink with a timeout of " + TimeUtil.millisToSecondsDecimal(effectiveTimeoutMillis) + " seconds");
		return JobConfig.buildWithTimeout(effectiveTimeoutMillis);
	}

	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		// Returning false means the job never reports its action as already complete, which leaves
		// the result to doAction, the async callback or the timeout.
		return false;
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
		// Do nothing
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<Pair<DeeplinkApi, String>> doAction(
		@NonNull final JobParams params,
		@NonNull final JobAction triggerAction)
	{
		final DeeplinkApi deeplink;

		// The checks run in order, and the first one that fails ends the job with an empty
		// deeplink and a reason string: SDK disabled, smartlink payload disallowed, not the first
		// start, deferred deeplinks disabled.
		if (params.profile.init().getResponse().getGeneral().isSdkDisabled()) {
			classLogger.trace("SDK disabled, aborting");
			deeplink = Deeplink.buildEmpty();
			return JobResult
				.buildCompleteWithData(new Pair<>(deeplink, "ignored because the sdk is disabled"));
		}

		if (!params.dataPointManager.isPayloadAllowed(PayloadType.Smartlink)) {
			classLogger.trace("Payload disabled, aborting");
			deeplink = Deeplink.buildEmpty();
			return JobResult
				.buildCompleteWithData(new Pair<>(deeplink, "ignored because the feature is disabled"));
		}

		if (!params.profile.main().isFirstStart()) {
			classLogger.trace("Not the first launch, aborting");
			deeplink = Deeplink.buildEmpty();
			return JobResult
				.buildCompleteWithData(new Pair<>(deeplink, "ignored because it's not the first launch"));
		}

		if (!params.profile.init().getResponse().getDeeplinks().isAllowDeferred()) {
			classLogger.trace("Deferred disabled, aborting");
			deeplink = Deeplink.buildEmpty();
			return JobResult
				.buildCompleteWithData(new Pair<>(deeplink,
					"ignored because the deferred feature is disabled"));
		}

		final InitResponseDeeplinksDeferredPrefetchApi prefetch = params.profile.init().getResponse()
			.getDeeplinks().getDeferredPrefetch();
		// A matching prefetch from the init response is used before install attribution, so no
		// attribution request is queued in that case.
		if (prefetch != null && prefetch.isMatch()) {
			classLogger.trace("First launch, using init deeplink");

			final JsonObjectApi raw = prefetch.getDeeplink();
			deeplink = Deeplink.build(raw, "");

			return JobResult.buildCompleteWithData(new Pair<>(deeplink, "from the prefetch service"));
		}

		// See if we need to wait for install attribution.
		final InstallAttributionResponseApi installAttribution =
			params.profile.install().getAttribution();
		// When attribution is not yet retrieved, the job queues the retrieval and suspends; the
		// callback later resumes or ends it, and the job timeout keeps running during the wait.
		if (!installAttribution.isRetrieved()) {
			classLogger.trace("First launch, requesting install attribution");
			queueRetrieveInstallAttribution();
			return JobResult.buildGoAsync();
		}

		// A reinstall gets no deferred deeplink, even though attribution was retrieved.
		if (!installAttribution.isFirstInstall()) {
			classLogger.trace("First launch, reinstall, not using install attribution");

			deeplink = Deeplink.buildEmpty();
			return JobResult.buildCompleteWithData(new Pair<>(deeplink,
				"ignored because it's not the first install"));
		}

		classLogger.trace("First launch, using install attribution");

		// The deeplink is read from the deferred_deeplink object inside the raw attribution
		// response.
		final JsonObjectApi raw = installAttribution.getRaw()
			.getJsonObject("deferred_deeplink", true);
		deeplink = Deeplink.build(raw, "");
		return JobResult.buildCompleteWithData(new Pair<>(deeplink, "from the attribution service"));
	}

	@Override
	public void onRetrievedInstallAttribution(@NonNull final InstallAttributionApi installAttributionResult)
	{
		// The callback can arrive after the job has already finished, for example after a timeout,
		// so a late result is dropped.
		if (!isRunning()) {
			classLogger.trace("Already completed, ignoring install attribution response");
			return;
		}

		// A failed retrieval completes the job with an empty deeplink instead of resuming it.
		// Resuming would reach doAction with attribution still missing and queue another request.
		if (!installAttributionResult.isRetrieved()) {
			classLogger.trace("Install attribution not retrieved, aborting");
			updateJobFromAsync(JobResult.buildCompleteWithData(new Pair<>(Deeplink.buildEmpty(),
				"ignored because the install attribution was not retrieved")));
			return;
		}

		classLogger.trace("Retrieved install attribution, resuming");
		resumeJobFromAsync();
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull final JobParams params,
		@Nullable final Pair<DeeplinkApi, String> data,
		boolean didRun,
		boolean timedOut)
	{
		DeeplinkApi deeplink;
		String from = "";

		// When no data was produced, the listener still receives an empty deeplink, and from stays
		// empty unless the timeout message below replaces it.
		if (data != null) {
			deeplink = data.first;
			from = data.second;
		} else {
			deeplink = Deeplink.buildEmpty();
		}

		// A timeout replaces any reason that came with the data.
		if (timedOut) {
			classLogger.trace("Deeplink process timed out, aborting");
			from = "unavailable because the process request timed out";
		}

		final double secondsSinceStart = getSecondsDecimalSinceStart();
		// Logs the time elapsed since SDK instance start (a start at 2,000 ms with the current
		// time at 5,500 ms gives 3.5 seconds) and the job's own duration.
		Logger.debugDiagnostic(classLogger, "Completed processing a deferred deeplink at " + TimeUtil.millisToSecondsDecimal(TimeUtil.currentTimeMillis() - params.instanceState.getStartTimeMillis()) + " seconds with a duration of " + secondsSinceStart + " seconds");

		// An empty destination is logged as the original destination, and any other value as an
		// enhanced one.
		final boolean isOriginal = "".equals(deeplink.getDestination());
		Logger.debugDiagnostic(classLogger, "Deeplink result was " + (isOriginal ? "the original" : "an enhanced") + " destination");
		Logger.debugDiagnostic(classLogger, "Deeplink result was " + from);

		classLogger.trace("Process deeplink completed, notifying listener");

		// The listener is invoked on the UI thread through the task manager, not on this worker
		// thread.
		params.instanceState.getTaskManager()
			.runOnUiThread(() -> processedDeeplinkListener.onProcessedDeeplink(deeplink));
	}
}
