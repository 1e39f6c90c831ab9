/*
 * Names the two queues TaskManager keeps, each backed by its own single thread.
 */
package com.kochava.core.task.internal;

import androidx.annotation.AnyThread;

@AnyThread
public enum TaskQueue
{
	IO,
	Worker
}
