package com.kochava.core.log.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

/**
 * Logs for one class; a Throwable message prints its stack.
 */
@AnyThread
public interface ClassLoggerApi
{
	void trace(@Nullable Object message);

	void debug(@Nullable Object message);

	void info(@Nullable Object message);

	void warn(@Nullable Object message);

	void error(@Nullable Object message);
}
