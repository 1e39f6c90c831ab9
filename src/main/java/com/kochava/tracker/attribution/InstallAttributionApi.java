package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The install attribution result an app reads.
 */
@AnyThread
public interface InstallAttributionApi
{
	/**
	 * True once the attribution service answered, even with no attribution.
	 */
	boolean isRetrieved();

	/**
	 * @return True when the answer's attribution object is not empty.
	 */
	boolean isAttributed();

	@NonNull JSONObject getRaw();
}
