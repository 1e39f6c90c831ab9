package com.kochava.core.task.internal;

import androidx.annotation.AnyThread;

/**
 * The background queues tasks run on.
 */
@AnyThread
public enum TaskQueue
{
	IO,
	Worker
}
