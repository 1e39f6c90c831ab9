package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.payload.internal.PayloadApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.List;

/**
 * Owns both data point collections and the privacy deny lists that decide what goes into each
 * payload.
 */
@AnyThread
public interface DataPointManagerApi
{
	@NonNull DataPointCollectionInstanceApi getDataPointInstance();

	@NonNull DataPointCollectionIdentifiersApi getDataPointIdentifiers();

	/**
	 * Records the action with the seconds since start, sent as the data key sdk_timing.
	 */
	void appendSdkTimingAction(@NonNull SdkTimingAction action);

	/**
	 * False when the type is on the payload deny list.
	 */
	boolean isPayloadAllowed(@NonNull PayloadType payloadType);

	/**
	 * False when the payload type is denied, or when the key is on the data point deny list.
	 */
	boolean isKeyAllowed(@NonNull PayloadType payloadType, @NonNull String key);

	/**
	 * Replaces the previous list. An empty list allows every key.
	 */
	void setPrivacyProfileDatapointDenyList(@NonNull List<String> datapointDenyList);

	void setPrivacyProfilePayloadDenyList(@NonNull List<PayloadType> payloadDenyList);

	/**
	 * Fills the payload's body from both collections, leaving out denied keys.
	 */
	@WorkerThread
	void fillPayload(@NonNull Context context, @NonNull PayloadApi payload);
}
