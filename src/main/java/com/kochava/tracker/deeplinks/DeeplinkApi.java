/*
 * Read-only view of a deeplink: its destination and its raw JSON.
 */
package com.kochava.tracker.deeplinks;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

@AnyThread
public interface DeeplinkApi
{
	@NonNull String getDestination();

	@NonNull JSONObject getRaw();
}
