package com.kochava.tracker.deeplinks.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * An interface representing the data used to process instant app deep linking information.
 */
@AnyThread
public interface InstantAppDeeplinkApi
{
	/**
	 * Serializes the object to json and returns it.
	 *
	 * @return The serialized result.
	 */
	@NonNull JsonObjectApi toJson();
}
