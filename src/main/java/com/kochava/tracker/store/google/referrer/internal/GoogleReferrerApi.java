/*
 * Read-only view of one install-referrer gather result, whether it succeeded or failed, exposing
 * its state flags, gather time, full JSON and payload JSON.
 */
package com.kochava.tracker.store.google.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface GoogleReferrerApi
{
	boolean isSupported();
	boolean isGathered();
	@SuppressWarnings("unused")
	boolean isValid();

	long getGatherTimeMillis();
	@NonNull
	JsonObjectApi toJson();

	@NonNull
	JsonObjectApi buildForPayload();
}
