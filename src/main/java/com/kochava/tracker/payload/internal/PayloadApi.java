package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface PayloadApi extends PayloadMetadataApi
{
	/**
	 * POSTs the body, with attempt_count, to the type's URL.
	 *
	 * @return The answer on HTTP 200 with a JSON object, else null.
	 */
	@WorkerThread
	@Nullable JsonObjectApi send(int attemptCount);

	/**
	 * Stored form: {"type": key, "body": envelope with data}. Payload.buildWithJson reads it back.
	 */
	@NonNull JsonObjectApi toJson();
}
