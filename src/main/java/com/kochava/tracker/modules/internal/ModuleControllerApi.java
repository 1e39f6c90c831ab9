/*
 * Gives a sub module what it needs from its controller: queueing of jobs and dependencies, plus
 * the task manager and Android context.
 */
package com.kochava.tracker.modules.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobApi;

/**
 * Interface structure for the sub module controller.
 */
@AnyThread
public interface ModuleControllerApi
{
	void queueJob(@NonNull final JobApi job);

	void queueDependency(@NonNull final DependencyApi dependency);

	/**
	 * Both getters are declared never to return null.
	 */
	@NonNull TaskManagerApi getTaskManager();

	@NonNull Context getContext();
}
