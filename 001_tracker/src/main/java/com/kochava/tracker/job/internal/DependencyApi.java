package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;

import com.kochava.core.job.dependency.internal.DependencyItemApi;

/**
 * A tracker dependency, as queued with the job manager.
 */
@AnyThread
public interface DependencyApi
		extends
		DependencyItemApi
{
}
