/*
 * Turns level names into android.util.Log priorities and back, and builds per-class loggers that
 * all read one mutable minimum level.
 */
package com.kochava.core.log.internal;

import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The logger, levels 2 trace, 3 debug, 4 info, 5 warn, 6 error, 7 none (default info).
 */
@AnyThread
public final class Logger implements LoggerApi
{
	/**
	 * Indexed by level minus 2: index 0 is trace (2), index 5 is none (7).
	 */
	private static final String[] NAMES = {"trace", "debug", "info", "warn", "error", "none"};

	private volatile int logLevel = Log.INFO;

	private Logger()
	{
	}

	@NonNull
	public static LoggerApi build()
	{
		return new Logger();
	}

	/**
	 * @return 4 (info) when unknown; case-insensitive.
	 */
	public static int fromString(@Nullable final String levelString)
	{
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(levelString)) {
				// i + 2 maps the index back to a level: "WARN" matches index 3 and gives 5; null
				// matches nothing.
				return i + 2;
			}
		}
		return Log.INFO;
	}

	/**
	 * @return info when unknown.
	 */
	@NonNull
	public static String fromLevel(final int level, final boolean upperCase)
	{
		// Out of range, such as 1 or 8, gives info; 7 gives none.
		final String name = level >= 2 && level <= 7 ? NAMES[level - 2] : "info";
		return upperCase ? name.toUpperCase(Locale.US) : name;
	}

	@NonNull
	@Override
	public ClassLoggerApi buildClassLogger(@NonNull final String sdkName, @NonNull final String className)
	{
		final String tag = "KVA/" + sdkName + "/" + className;
		// Each call reads the volatile level, so setLogLevel also applies to loggers built
		// earlier.
		return (level, message) -> {
			if (level >= logLevel) {
				// A null message prints as "null".
				Log.println(level, tag, message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message));
			}
		};
	}

	@Override
	public void setLogLevel(final int logLevel)
	{
		this.logLevel = logLevel;
	}
}
