package com.kochava.tracker.log.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.log.internal.LoggerApi;

@AnyThread
public final class Logger
{
	/**
	 * Guards only the first creation of the shared logger.
	 */
	private static final @NonNull Object instanceLock = new Object();
	/**
	 * Volatile, so the double-checked read below sees a fully built logger.
	 */
	private static volatile @Nullable LoggerApi loggerInstance;

	/**
	 * Returns the Logger instance.
	 *
	 * @return Logger.
	 */
	public static @NonNull LoggerApi getInstance()
	{
		// Once the logger is set, later calls skip the lock.
		if (loggerInstance == null) {
			synchronized (instanceLock) {
				// Checked again under the lock, so two racing threads build only one logger.
				if (loggerInstance == null) {
					loggerInstance = com.kochava.core.log.internal.Logger.build();
				}
			}
		}
		// Never null here, because it is set under the lock above when missing.
		return loggerInstance;
	}

	/**
	 * Logs a standard info message for debug or diagnostic logging.
	 *
	 * @param message An info message for debugging or diagnostic purposes.
	 */
	public static void infoDiagnostic(final @NonNull ClassLoggerApi logger,
									  final @NonNull String message)
	{
		// The prefix marks diagnostic lines apart from other log output.
		logger.info("Kochava Diagnostic - " + message);
	}

	/**
	 * Logs a standard debug message for debug or diagnostic logging.
	 *
	 * @param message A debug message for debugging or diagnostics purposes.
	 */
	public static void debugDiagnostic(final @NonNull ClassLoggerApi logger,
									   final @NonNull String message)
	{
		logger.debug("Kochava Diagnostic - " + message);
	}

	/**
	 * Logs an error message in the scenario of an invalid parameter.
	 *
	 * @param methodName The name of the public method called.
	 * @param parameter  The name of the invalid parameter.
	 * @param extra      Any extra error message.
	 */
	public static void errorInvalidParameter(final @NonNull ClassLoggerApi logger,
											 final @NonNull String methodName,
											 final @NonNull String parameter,
											 final @Nullable String extra)
	{
		// For example, method "start", parameter "id" and extra "too long" log "start failure,
		// parameter 'id' is invalid too long".
		String errorMessage = methodName + " failure, parameter '" + parameter + "' is invalid";
		// A null extra leaves the message without a trailing space.
		if (extra != null) {
			errorMessage += " " + extra;
		}
		logger.error(errorMessage);
	}

	/**
	 * Logs a warning in the scenario of an invalid parameter.
	 *
	 * @param methodName The name of the public method called.
	 * @param parameter  The name of the invalid parameter.
	 * @param extra      Any extra error message.
	 */
	public static void warnInvalidParameter(final @NonNull ClassLoggerApi logger,
											final @NonNull String methodName,
											final @NonNull String parameter,
											final @Nullable String extra)
	{
		String warnMessage = methodName + " failure, parameter '" + parameter + "' is invalid";
		if (extra != null) {
			warnMessage += " " + extra;
		}
		logger.warn(warnMessage);
	}

	/**
	 * Logs a warning in the scenario of a parameter being truncated.
	 *
	 * @param maxLength  The maximum allowed length.
	 * @param methodName The name of the public method called.
	 * @param parameter  The name of the truncated parameter.
	 */
	public static void warnTruncatedParameter(final int maxLength,
											  final @NonNull ClassLoggerApi logger,
											  final @NonNull String methodName,
											  final @NonNull String parameter)
	{
		// Only logs. With maxLength 256 the line ends "exceeds maximum length of 256 and will be
		// truncated"; nothing is truncated here.
		logger.warn(methodName + " parameter '" + parameter + "' exceeds maximum length of " + maxLength + " and will be truncated");
	}

	/**
	 * Logs an error in a scenario where an invalid state prevents operations that should occur.
	 *
	 * @param methodName The name of the public method called.
	 * @param message    The message describing the reason.
	 */
	public static void errorInvalidState(final @NonNull ClassLoggerApi logger,
										 final @NonNull String methodName,
										 final @NonNull String message)
	{
		logger.error(methodName + " failure, " + message);
	}

	/**
	 * Logs a warning in a scenario where an invalid state prevents operations that should occur.
	 *
	 * @param methodName The name of the public method called.
	 * @param message    The message describing the reason.
	 */
	public static void warnInvalidState(final @NonNull ClassLoggerApi logger,
										final @NonNull String methodName,
										final @NonNull String message)
	{
		logger.warn(methodName + " failure, " + message);
	}

	/**
	 * Logs an error in a scenario where an unknown exception occurs.
	 *
	 * @param methodName The name of the public method called.
	 * @param cause      The unknown exception.
	 */
	public static void errorUnknownException(final @NonNull ClassLoggerApi logger,
											 final @NonNull String methodName,
											 final @NonNull Throwable cause)
	{
		final String message = "unknown exception occurred";
		// Logs two lines: the failure message first, then the throwable itself.
		errorInvalidState(logger, methodName, message);
		logger.error(cause);
	}

	/**
	 * Logs a warning in a scenario where an unknown exception occurs.
	 *
	 * @param methodName The name of the public method called.
	 * @param cause      The unknown exception.
	 */
	public static void warnUnknownException(final @NonNull ClassLoggerApi logger,
											final @NonNull String methodName,
											final @NonNull Throwable cause)
	{
		final String message = "unknown exception occurred";
		warnInvalidState(logger, methodName, message);
		logger.warn(cause);
	}
}
