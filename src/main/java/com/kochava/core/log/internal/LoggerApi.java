/*
 * Builds tagged per-class loggers and sets the minimum level they write at.
 */
package com.kochava.core.log.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface LoggerApi
{
	@NonNull ClassLoggerApi buildClassLogger(@NonNull String sdkName, @NonNull String className);

	void setLogLevel(int logLevel);
}
