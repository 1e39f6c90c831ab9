/*
 * Gathers the install referrer from the Huawei referrer client as a persistent job on the IO
 * queue, then saves it to the install profile and the data point identifiers. doAction opens a
 * client under a static lock and tells the job to wait asynchronously with a timeout. The state
 * listener reads the details, closes the client, and sends either the final result or a delayed
 * retry through updateJobFromAsync. attemptCount is shared by doAction, the listener and
 * completeOrRetry, and it is capped at the init response's retries plus one.
 */
package com.kochava.tracker.store.huawei.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;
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
import com.kochava.tracker.init.internal.InitResponseHuaweiReferrerApi;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class JobHuaweiReferrer
        extends Job<HuaweiReferrerApi>
{
    /**
     * Serves as both the job identifier and the logger name.
     */
    @NonNull
    public static final  String         id     = Jobs.JobHuaweiReferrer;
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", id);
    /**
     * Static, so every instance shares it; it guards creating, reading and releasing
     * referrerClient, so the listener callback and the timeout path never touch the client at the
     * same time.
     */
    private static final Object         lock   = new Object();

    /**
     * One-based attempt number, reported in every result; doPreAction resets it at the start of
     * each run.
     */
    private int                    attemptCount   = 1;
    /**
     * Client of the attempt in progress, or null when none is open; doAction sets it and
     * closeReferrerClient clears it.
     */
    private InstallReferrerClient  referrerClient = null;

    @NonNull
    @Contract(" -> new")
    public static JobApi build()
    {
        return new JobHuaweiReferrer();
    }

    private JobHuaweiReferrer()
    {
        // Declares JobInit and JobGroupSleep as dependencies, runs as a persistent job, and uses
        // the IO task queue.
        super(id,
              Arrays.asList(
                      Jobs.JobInit,
                      Jobs.JobGroupSleep
              ),
              JobType.Persistent,
              TaskQueue.IO,
              logger
        );
    }

    @Override
    @WorkerThread
    @NonNull
    protected JobConfigApi initialize(@NonNull final JobParams params)
    {
        return JobConfig.build();
    }

    @Override
    @WorkerThread
    protected boolean isActionComplete(@NonNull final JobParams params)
    {
        // The job counts as complete without gathering when the init response disables the feature
        // or the install payload does not allow the "huawei_referrer" key; otherwise it is
        // complete only once a stored referrer reports that it was gathered.
        final InitResponseHuaweiReferrerApi initReferrer = params.profile.init().getResponse().getHuaweiReferrer();
        if (!initReferrer.isEnabled())
        {
            return true;
        }

        if (!params.dataPointManager.isKeyAllowed(PayloadType.Install, "huawei_referrer"))
        {
            return true;
        }

        final HuaweiReferrerApi huaweiReferrer = params.profile.install().getHuaweiReferrer();

        return huaweiReferrer != null && huaweiReferrer.isGathered();
    }

    @Override
    @WorkerThread
    protected void doPreAction(@NonNull final JobParams params)
    {
        // Gives each run a full retry budget.
        attemptCount = 1;
    }

    @Override
    @NonNull
    @WorkerThread
    protected JobResultApi<HuaweiReferrerApi> doAction(
            @NonNull final JobParams params,
            @NonNull final JobAction action)
    {
        final InitResponseHuaweiReferrerApi initReferrer = params.profile.init().getResponse().getHuaweiReferrer();

        // On the timeout path the previous client is closed first. With getRetries() of 2 the
        // limit is 3: timeouts on attempts 1 and 2 increment the count and reconnect, and a
        // timeout on attempt 3 completes the job with TimedOut.
        if (action == JobAction.ResumeAsyncTimeOut)
        {
            closeReferrerClient();

            // Timed out
            if (attemptCount >= initReferrer.getRetries() + 1)
            {
                return JobResult.buildCompleteWithData(
                        HuaweiReferrer.buildFailure(
                                attemptCount,
                                getSecondsDecimalSinceStart(),
                                HuaweiReferrerStatus.TimedOut));
            }

            // Timeouts count against the retry count.
            ++attemptCount;
        }

        try
        {
            // the service is initialized here
            synchronized (lock)
            {
                // The client is created and started while holding the lock, so a callback that
                // fires quickly already finds referrerClient set.
                final InstallReferrerClient localReferrerClient = InstallReferrerClient.newBuilder(params.instanceState.getContext()).build();
                referrerClient = localReferrerClient;
                localReferrerClient.startConnection(buildStateListener(params));
            }
        }
        catch (@NonNull final Throwable ex)
        {
            // Unable to create client. It may not be available on the system we're trying to get it on
            logger.trace("Unable to create referrer client: " + ex.getMessage());

            // A throw while building or connecting ends the job immediately, with no retry.
            return JobResult.buildCompleteWithData(HuaweiReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), HuaweiReferrerStatus.MissingDependency));
        }

        // The result comes later from the listener; if none arrives within getTimeoutMillis(), the
        // job resumes with ResumeAsyncTimeOut.
        return JobResult.buildGoAsyncWithTimeout(initReferrer.getTimeoutMillis());
    }

    @Override
    @WorkerThread
    protected void doPostAction(
            @NonNull final JobParams params,
            @Nullable final HuaweiReferrerApi huaweiReferrer,
            final boolean didProcess,
            final boolean didTimeOut)
    {
        if (didProcess && huaweiReferrer != null)
        {
            params.profile.install().setHuaweiReferrer(huaweiReferrer);
            params.dataPointManager.getDataPointIdentifiers().setHuaweiReferrer(huaweiReferrer);
            params.dataPointManager.appendSdkTimingAction(SdkTimingAction.HuaweiReferrerCompleted);
        }
    }

    // Helper Methods

    private InstallReferrerStateListener buildStateListener(final JobParams params)
    {
        return new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode)
            {
                try
                {
                    final HuaweiReferrerStatus status = statusFromResponseCode(responseCode);
                    logger.trace("Referrer client setup finished with status " + status);

                    if (status != HuaweiReferrerStatus.Ok)
                    {
                        // Complete or retry depending on support and the remaining retries.
                        completeOrRetry(params, status);
                        return;
                    }

                    // Checks the client again under the lock, because a timeout or disconnect may
                    // already have closed it.
                    synchronized (lock)
                    {
                        if (referrerClient != null)
                        {
                            // Read and close this before completing
                            final HuaweiReferrerApi huaweiReferrer = readReferrer(referrerClient);
                            closeReferrerClient();

                            // Whatever readReferrer returns, including a failure object, completes
                            // the job without a retry.
                            updateJobFromAsync(JobResult.buildCompleteWithData(huaweiReferrer));
                        }
                        else
                        {
                            // The client was already released, treat it as a missing dependency.
                            completeOrRetry(params, HuaweiReferrerStatus.MissingDependency);
                        }
                    }
                }
                catch (@NonNull final Throwable ex)
                {
                    logger.trace("Unable to read the referrer: " + ex.getMessage());

                    // Exceptions while mapping the code or reading the referrer are treated as
                    // MissingDependency and go through the same retry rules.
                    completeOrRetry(params, HuaweiReferrerStatus.MissingDependency);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                logger.trace("Referrer client disconnected");

                // Retry if still allowed
                completeOrRetry(params, HuaweiReferrerStatus.ServiceDisconnected);
            }
        };
    }

    /**
     * Closes the client and builds a failure from the current attempt and elapsed seconds. If that
     * failure reports it is unsupported, or attempts have reached retries plus one, the job
     * completes with it. Otherwise it increments attemptCount and requests a delay of
     * getRetryWaitMillis(), after which doAction runs again. Example: with retries 1, a supported
     * failure on attempt 1 schedules attempt 2, and a failure on attempt 2 completes the job.
     */
    private void completeOrRetry(
            @NonNull final JobParams params,
            final HuaweiReferrerStatus status)
    {
        closeReferrerClient();

        final InitResponseHuaweiReferrerApi initReferrer = params.profile.init().getResponse().getHuaweiReferrer();

        final HuaweiReferrerApi error = HuaweiReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), status);

        if (!error.isSupported() || attemptCount >= initReferrer.getRetries() + 1)
        {
            // Complete with the failure
            updateJobFromAsync(JobResult.buildCompleteWithData(error));
            return;
        }

        // Go delay and attempt again
        logger.trace("Gather failed, retrying in " + TimeUtil.millisToSecondsDecimal(initReferrer.getRetryWaitMillis()) + " seconds");

        ++attemptCount;
        updateJobFromAsync(JobResult.buildGoDelay(initReferrer.getRetryWaitMillis()));
    }

    /**
     * Returns MissingDependency when the details are null, NoData when fetching them throws, and
     * otherwise a success holding the referrer string and the install-begin and click timestamps,
     * both in seconds.
     */
    private HuaweiReferrerApi readReferrer(@NonNull final InstallReferrerClient client)
    {
        final ReferrerDetails details;
        try
        {
            details = client.getInstallReferrer();

            if (details == null)
            {
                return HuaweiReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), HuaweiReferrerStatus.MissingDependency);
            }
        }
        catch (Throwable ignore)
        {
            return HuaweiReferrer.buildFailure(attemptCount, getSecondsDecimalSinceStart(), HuaweiReferrerStatus.NoData);
        }

        final String referrer        = details.getInstallReferrer();
        final long   installTime     = details.getInstallBeginTimestampSeconds();
        final long   clickTimestamp  = details.getReferrerClickTimestampSeconds();

        return HuaweiReferrer.buildSuccess(attemptCount, getSecondsDecimalSinceStart(), referrer, installTime, clickTimestamp);
    }

    /**
     * Clears referrerClient even when endConnection throws, so later paths never find a stale
     * client; calling it again with no client open does nothing but reset the field.
     */
    private void closeReferrerClient()
    {
        synchronized (lock)
        {
            try
            {
                final InstallReferrerClient localClient = referrerClient;

                if (localClient != null)
                {
                    localClient.endConnection();
                }
            }
            catch (@NonNull final Throwable ex)
            {
                logger.trace("Unable to close the referrer client: " + ex.getMessage());
            }

            referrerClient = null;
        }
    }

    /**
     * Any response code not listed here maps to OtherError.
     */
    private HuaweiReferrerStatus statusFromResponseCode(final int responseCode)
    {
        switch (responseCode)
        {
            case 0:
            {
                // Success
                return HuaweiReferrerStatus.Ok;
            }
            case 1:
            {
                // Connection could not be established
                return HuaweiReferrerStatus.ServiceUnavailable;
            }
            case 2:
            {
                // API not available on the current HMS
                return HuaweiReferrerStatus.FeatureNotSupported;
            }
            case -1:
            {
                // Service disconnected
                return HuaweiReferrerStatus.ServiceDisconnected;
            }
            case 3:
            {
                // Call failed
                return HuaweiReferrerStatus.DeveloperError;
            }
            default:
            {
                // Missing or unknown response
                return HuaweiReferrerStatus.OtherError;
            }
        }
    }
}
