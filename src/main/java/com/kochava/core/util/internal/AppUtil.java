/*
 * Android helper that asks the package manager whether the app runs as an instant app.
 */
package com.kochava.core.util.internal;

import android.content.Context;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class AppUtil
{
	private AppUtil()
	{
	}

	/**
	 * @return False below API 26 or on any error.
	 */
	public static boolean isInstantApp(@NonNull final Context context)
	{
		try {
			// The SDK check short-circuits, so isInstantApp, added in API 26, is never called on
			// older versions.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
		} catch (Throwable e) {
			return false;
		}
	}
}
