/*
 * Exposes a gathered Meta install referrer: its JSON and payload JSON forms, validity, whether it
 * was gathered, and its gather time.
 */
package com.kochava.tracker.store.meta.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * A gathered Meta install referrer.
 */
@AnyThread
public interface MetaReferrerApi {
	@NonNull
	JsonObjectApi toJson();

	@NonNull
	JsonObjectApi buildForPayload();

	boolean isValid();

	boolean isGathered();

	long getGatherTimeMillis();
}
