package com.kochava.tracker.attribution.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.attribution.InstallAttributionApi;

/**
 * The stored answer of the attribution service.
 */
@AnyThread
public interface InstallAttributionResponseApi
{
	boolean isRetrieved();

	/**
	 * Read from the answer's first_install, true when absent.
	 */
	boolean isFirstInstall();

	/**
	 * @return The server's answer.
	 */
	@NonNull JsonObjectApi getRaw();

	/**
	 * The app-facing view, exposing only the answer's attribution object.
	 */
	@NonNull InstallAttributionApi getResult();

	@NonNull JsonObjectApi toJson();
}
