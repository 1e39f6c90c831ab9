package com.kochava.tracker.store.samsung.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * A gathered Samsung install referrer (nothing in this project gathers it).
 */
@AnyThread
public interface SamsungReferrerApi
{
	/**
	 * Builds the JSON that goes into a payload for this referrer.
	 */
	@NonNull
	JsonObjectApi buildForPayload();
}
