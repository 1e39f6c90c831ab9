package com.kochava.core.log.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface LoggerApi
{
	@NonNull ClassLoggerApi buildClassLogger(@NonNull String sdkName, @NonNull String className);

	/**
	 * @param logLevel A level of {@link Logger}: 2 trace to 7 none.
	 */
	void setLogLevel(int logLevel);

	int getLogLevel();
}
