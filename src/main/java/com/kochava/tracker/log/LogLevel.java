package com.kochava.tracker.log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.log.internal.Logger;

import org.jetbrains.annotations.Contract;

/**
 * Log levels provide a way to control the information logged.
 */
@AnyThread
public enum LogLevel
{
	/**
	 * No logs are generated.
	 */
	NONE,

	/**
	 * Log only Error messages.
	 */
	ERROR,

	/**
	 * Log Warnings and Errors.
	 */
	WARN,

	/**
	 * Log Info messages, Warnings, and Errors.
	 */
	INFO,

	/**
	 * Log Debug messages, Info messages, Warnings, and Errors.
	 */
	DEBUG,

	/**
	 * Log Trace messages, Debug messages, Info messages, Warnings, and Errors.
	 */
	TRACE;

	/**
	 * Returns a LogLevel from a string.
	 *
	 * @param levelString String of the log level.
	 * @return The log level associated with the string.
	 */
	public static @NonNull LogLevel fromString(@NonNull final String levelString)
	{
		// Any string that Logger maps to a number outside 2 to 7 ends up as INFO.
		final int level = Logger.fromString(levelString);
		return fromLevel(level);
	}

	/**
	 * Returns a LogLevel from a level integer of {@link com.kochava.core.log.internal.Logger}.
	 *
	 * @param level Integer value corresponding to a log level in
	 *              {@link com.kochava.core.log.internal.Logger}.
	 * @return The log level associated with the integer.
	 */
	public static @NonNull LogLevel fromLevel(final int level)
	{
		LogLevel logLevel;
		switch (level) {
			// Logger numbers run from 2 (TRACE) to 7 (NONE), while the enum is declared from NONE
			// to TRACE. ordinal() therefore never matches the Logger number.
			case 2: {
				// TRACE
				logLevel = TRACE;
				break;
			}
			case 3: {
				// DEBUG
				logLevel = DEBUG;
				break;
			}
			case 5: {
				// WARN
				logLevel = WARN;
				break;
			}
			case 6: {
				// ERROR
				logLevel = ERROR;
				break;
			}
			case 7: {
				// NONE
				logLevel = NONE;
				break;
			}
			case 4: {
				// INFO
				logLevel = INFO;
				break;
			}
			// Unknown numbers such as 0 or 8 fall back to INFO rather than failing.
			default: {
				logLevel = INFO;
				break;
			}
		}

		return logLevel;
	}

	/**
	 * Returns the LogLevel as a level integer of {@link com.kochava.core.log.internal.Logger}.
	 *
	 * @return Integer value corresponding to a log level in
	 * {@link com.kochava.core.log.internal.Logger}.
	 */
	public final @Contract(pure = true) int toLevel()
	{
		int level;
		switch (this) {
			case TRACE: {
				level = 2;
				break;
			}
			case DEBUG: {
				level = 3;
				break;
			}
			case WARN: {
				level = 5;
				break;
			}
			case ERROR: {
				level = 6;
				break;
			}
			case NONE: {
				level = 7;
				break;
			}
			case INFO: {
				level = 4;
				break;
			}
			// Every constant has a case above, so this branch is never reached. It mirrors
			// fromLevel's INFO default of 4.
			default: {
				level = 4;
				break;
			}
		}

		return level;
	}

	/**
	 * Returns a LogLevel in a string format.
	 *
	 * @return String of log level.
	 */
	@Override
	public final @NonNull String toString()
	{
		// The text comes from Logger, so it can differ from name(). valueOf() expects name(), not
		// this string.
		return Logger.fromLevel(toLevel(), true);
	}
}
