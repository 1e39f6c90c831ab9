package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;

import com.kochava.core.job.job.internal.JobItemApi;

/**
 * A tracker job, as queued with the job manager.
 */
@AnyThread
public interface JobApi
		extends
		JobItemApi
{
}
