package com.kochava.tracker.deeplinks;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A processed deeplink.
 */
@AnyThread
public interface DeeplinkApi
{
	@NonNull String getDestination();

	@NonNull JSONObject getRaw();
}
