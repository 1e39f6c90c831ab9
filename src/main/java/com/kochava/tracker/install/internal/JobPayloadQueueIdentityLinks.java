/*
 * Sends queued identity link payloads as a persistent job on the IO task queue, grouped with the
 * other payload queue jobs. initialize registers the job as a listener on the identity link queue,
 * so an added entry triggers updateAll. The job counts as complete only while that queue is empty.
 * Each round begins with doPreAction resetting the attempt counter, then doAction hands the queue
 * to JobPayloadQueueUtil.sendPayload, and the flag it returns decides whether the counter
 * advances.
 */
package com.kochava.tracker.install.internal;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.JobPayloadQueueUtil;
import com.kochava.tracker.payload.internal.PayloadQueueApi;
import com.kochava.tracker.payload.internal.PayloadQueueChangedListener;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class JobPayloadQueueIdentityLinks
        extends Job<Void>
        implements PayloadQueueChangedListener {
    @NonNull
    public static final String id = Jobs.JobPayloadQueueIdentityLinks;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);
    /**
     * The attempt number for the current send round.
     */
    @VisibleForTesting
    public int attemptCount = 1;

    @NonNull
    @Contract("-> new")
    public static JobApi build() {
        return new JobPayloadQueueIdentityLinks();
    }

    private JobPayloadQueueIdentityLinks() {
        super(id, Arrays.asList(Jobs.JobGroupPayloadQueueBase), JobType.Persistent, TaskQueue.IO, classLogger);
    }

    @Override
    @WorkerThread
    public void onPayloadQueueChanged(@NonNull final PayloadQueueApi payloadQueue,
                                      @NonNull final StorageQueueChangedAction action) {
        // Only additions trigger updateAll; removals and other queue changes are ignored, so only
        // new entries prompt the job.
        if (action == StorageQueueChangedAction.Add) {
            updateAll();
        }
    }

    @NonNull
    @Override
    @WorkerThread
    protected JobConfigApi initialize(@NonNull final JobParams jobParams) {
        // The queue is reached through the job params, so the listener can only be attached here,
        // once those params are available.
        jobParams.profile.identityLinkQueue().addQueueChangedListener(this);
        return JobConfig.build();
    }

    @WorkerThread
    @Override
    protected boolean isActionComplete(@NonNull final JobParams jobParams) {
        // An empty queue means nothing is left to send; a single remaining entry keeps the action
        // incomplete.
        return jobParams.profile.identityLinkQueue().length() == 0;
    }

    @Override
    @WorkerThread
    protected void doPreAction(@NonNull final JobParams jobParams) {
        // Resets to 1 so each new round numbers its attempts from the first, however far the
        // previous round got.
        attemptCount = 1;
    }

    @NonNull
    @Override
    @WorkerThread
    protected JobResultApi<Void> doAction(@NonNull final JobParams jobParams,
                                          @NonNull final JobAction trigger) {
        final Pair<Boolean, JobResultApi<Void>> response = JobPayloadQueueUtil.sendPayload(classLogger,
                attemptCount,
                jobParams,
                jobParams.profile.identityLinkQueue());
        // Example: a round starting at 1 that gets a response with first true passes 2 on the next
        // doAction; when first is false, the same attempt number is reused.
        if (response.first) {
            attemptCount++;
        }
        return response.second;
    }

    @Override
    @WorkerThread
    protected void doPostAction(@NonNull final JobParams jobParams,
                                @Nullable final Void actionResult,
                                final boolean wasActionComplete,
                                final boolean timedOut) {
        // Does nothing.
    }
}
