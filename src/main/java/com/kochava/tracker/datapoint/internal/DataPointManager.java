/*
 * Owns the instance and identifiers collections and fills payloads from them. It also keeps the
 * sdk_timing record and the privacy deny lists that every key must pass. Each collection receives
 * this manager and asks it, through isKeyAllowed, whether to write a key. fillPayload runs the
 * instance collection first, then the identifiers, then adds sdk_timing if it is allowed. Timing
 * data is guarded by the manager's lock. The deny lists are volatile and replaced as a whole.
 */
package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.payload.internal.PayloadApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Holds the data point collections, the sdk timing and the privacy deny lists.
 */
@AnyThread
public final class DataPointManager
	implements DataPointManagerApi
{
	@NonNull
	private final DataPointCollectionInstanceApi instance;

	@NonNull
	private final DataPointCollectionIdentifiersApi identifiers;

	/**
	 * Taken at construction, so every timing is measured from when the manager was built.
	 */
	private final long startTimeMillis = TimeUtil.currentTimeMillis();

	/**
	 * Changed and copied only while holding the manager's lock.
	 */
	@NonNull
	private final JsonObjectApi sdkTiming = JsonObject.build();

	/**
	 * Replaced as a whole and never changed in place, so a reader on another thread sees either
	 * the old list or the new one. Empty until a privacy profile sets it.
	 */
	@NonNull
	private volatile List<String> datapointDenyList = Collections.emptyList();

	@NonNull
	private volatile List<PayloadType> payloadDenyList = Collections.emptyList();

	/**
	 * Passes this before construction ends. The collection constructors only store it.
	 */
	private DataPointManager()
	{
		instance = DataPointCollectionInstance.build(this);
		identifiers = DataPointCollectionIdentifiers.build(this);
	}

	@NonNull
	@Contract(" -> new")
	public static DataPointManagerApi build()
	{
		return new DataPointManager();
	}

	@NonNull
	@Override
	public DataPointCollectionInstanceApi getDataPointInstance()
	{
		return instance;
	}

	@NonNull
	@Override
	public DataPointCollectionIdentifiersApi getDataPointIdentifiers()
	{
		return identifiers;
	}

	@Override
	public synchronized void appendSdkTimingAction(@NonNull final SdkTimingAction action)
	{
		// The elapsed time is converted with millisToSecondsDecimal. For example, 1500 ms after
		// start becomes 1.5 if seconds are counted. Recording the same action again overwrites its
		// earlier time.
		sdkTiming.setDouble(action.key, TimeUtil.millisToSecondsDecimal(TimeUtil.currentTimeMillis() - startTimeMillis));
	}

	@Override
	public boolean isPayloadAllowed(@NonNull final PayloadType payloadType)
	{
		return !payloadDenyList.contains(payloadType);
	}

	@Override
	public boolean isKeyAllowed(@NonNull final PayloadType payloadType, @NonNull final String key)
	{
		// A denied payload type denies every key in it, even keys not on the datapoint list.
		return isPayloadAllowed(payloadType) && !datapointDenyList.contains(key);
	}

	@Override
	public void setPrivacyProfileDatapointDenyList(@NonNull final List<String> datapointDenyList)
	{
		// Copied, so later changes to the caller's list have no effect until this is called again.
		this.datapointDenyList = new ArrayList<>(datapointDenyList);
	}

	@Override
	public void setPrivacyProfilePayloadDenyList(@NonNull final List<PayloadType> payloadDenyList)
	{
		this.payloadDenyList = new ArrayList<>(payloadDenyList);
	}

	@WorkerThread
	@Override
	public void fillPayload(@NonNull final Context context, @NonNull final PayloadApi payload)
	{
		final PayloadType type = payload.getPayloadType();
		final List<String> empty = Collections.emptyList();
		// Instance first, then identifiers. isInit is true only for Init payloads, and isTracker
		// is always true here.
		for (final DataPointCollectionApi collection : new DataPointCollectionApi[] {instance, identifiers}) {
			collection.retrieveDataPoints(context, payload, type == PayloadType.Init, true,
				empty, empty, empty, empty, JsonObject.build(), JsonObject.build());
		}
		// Checked after both collections have written their keys, so sdk_timing goes in last.
		if (isKeyAllowed(type, "sdk_timing")) {
			synchronized (this) {
				// Copied under the lock, so an append running at the same time cannot change the
				// object while it is being added.
				payload.getData().setJsonObject("sdk_timing", sdkTiming.copy());
			}
		}
	}
}
