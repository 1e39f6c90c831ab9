package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * What the data point collections fill.
 */
@AnyThread
public interface PayloadMetadataApi
{
	@NonNull PayloadType getPayloadType();

	/**
	 * @return The payload's envelope: the body itself.
	 */
	@NonNull JsonObjectApi getEnvelope();

	/**
	 * The object under the body's "data" key; send adds attempt_count to it.
	 */
	@NonNull JsonObjectApi getData();
}
