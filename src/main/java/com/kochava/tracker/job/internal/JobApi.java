package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;

import com.kochava.core.job.job.internal.JobItemApi;

/**
 * Tracker jobs go to the job manager through this type.
 */
@AnyThread
public interface JobApi
		extends
		JobItemApi
{
}
