/*
 * Marker type that ties tracker dependencies to the core DependencyItemApi contract.
 */
package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;

import com.kochava.core.job.dependency.internal.DependencyItemApi;

@AnyThread
public interface DependencyApi
		extends
		DependencyItemApi
{
}
