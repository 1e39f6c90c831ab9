package com.kochava.core.log.internal;

import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

/**
 * A Throwable message prints its stack.
 */
@AnyThread
public interface ClassLoggerApi
{
	/**
	 * @param level An android.util.Log level; written when at or above the logger's level.
	 */
	void log(int level, @Nullable Object message);

	/**
	 * Maps to VERBOSE, so it shows only at logger level 2.
	 */
	default void trace(@Nullable Object message)
	{
		log(Log.VERBOSE, message);
	}

	default void debug(@Nullable Object message)
	{
		log(Log.DEBUG, message);
	}

	default void info(@Nullable Object message)
	{
		log(Log.INFO, message);
	}

	default void warn(@Nullable Object message)
	{
		log(Log.WARN, message);
	}

	/**
	 * Shows unless the level is above 6, e.g. 7 for none.
	 */
	default void error(@Nullable Object message)
	{
		log(Log.ERROR, message);
	}
}
