package com.kochava.tracker.install.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * The most recently stored install.
 */
@AnyThread
public interface LastInstallApi
{
	/**
	 * Gets the device identifier.
	 *
	 * @return The device identifier.
	 */
	@NonNull
	String getDeviceId();

	/**
	 * Object representation
	 *
	 * @return A json object of the install.
	 */
	@NonNull
	JsonObjectApi toJson();
}
