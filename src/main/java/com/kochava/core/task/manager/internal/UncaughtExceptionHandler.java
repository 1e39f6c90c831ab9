/*
 * Receives each throwable a TaskManager task throws, with the thread that ran it.
 */
package com.kochava.core.task.manager.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface UncaughtExceptionHandler
{
	void onUncaughtException(@NonNull Thread thread, @NonNull Throwable throwable);
}
