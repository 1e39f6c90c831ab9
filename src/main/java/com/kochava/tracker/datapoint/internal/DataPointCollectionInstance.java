/*
 * Registers the instance's identity and SDK data points with three different placements. The
 * identity keys go into the envelope of every payload type. The SDK capabilities, modules and
 * start count go into the data of Init and Install. The init token goes into Init only, and the
 * rest go into Install only. Setters store plain values through set, or the JSON form of a richer
 * object taken at the time of the call. Deeplink augmentation is the one value built up in place,
 * key by key, under the instance lock.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplinkApi;
import com.kochava.tracker.init.internal.InitResponseDeeplinksDeferredPrefetchApi;
import com.kochava.tracker.install.internal.LastInstallApi;
import com.kochava.tracker.payload.internal.PayloadType;


import org.jetbrains.annotations.Contract;

/**
 * The instance data points: identity keys in every envelope, sdk facts in Init and Install, the rest in Install.
 */
@AnyThread
public final class DataPointCollectionInstance
	extends DataPointCollection
	implements DataPointCollectionInstanceApi
{
	/**
	 * Every payload type, so the envelope keys registered with it are candidates for every
	 * payload.
	 */
	private static final PayloadType[] ALL = PayloadType.values();

	/**
	 * The SDK facts here go into both Init and Install payloads.
	 */
	private static final PayloadType[] INIT_INSTALL = {PayloadType.Init, PayloadType.Install};

	/**
	 * custom_values is the only point built with its last flag true.
	 */
	private DataPointCollectionInstance(@NonNull final DataPointManagerApi manager)
	{
		super(manager,
			DataPoint.buildEnvelope("app_guid", true, false, false, ALL),
			DataPoint.buildEnvelope("partner_name", true, false, false, ALL),
			DataPoint.buildEnvelope("device_id", true, false, false, ALL),
			DataPoint.buildEnvelope("sdk_version", true, false, false, ALL),
			DataPoint.buildEnvelope("sdk_protocol", true, false, false, ALL),
			DataPoint.buildEnvelope("instance_id", true, false, false, ALL),
			DataPoint.buildEnvelope("platform", true, false, false, ALL),
			DataPoint.buildData("sdk_capabilities", true, false, false, INIT_INSTALL),
			DataPoint.buildData("modules", true, false, false, INIT_INSTALL),
			DataPoint.buildData("start_count", true, false, false, INIT_INSTALL),
			DataPoint.buildData("init_token", true, false, false, PayloadType.Init),
			DataPoint.buildData("identity_link", true, false, false, PayloadType.Install),
			DataPoint.buildData("push_token", true, false, false, PayloadType.Install),
			DataPoint.buildData("last_install", true, false, false, PayloadType.Install),
			DataPoint.buildData("instant_app_deeplinks", true, false, false, PayloadType.Install),
			DataPoint.buildData("deeplinks_augmentation", true, false, false, PayloadType.Install),
			DataPoint.buildData("deeplinks_deferred_prefetch", true, false, false, PayloadType.Install),
			DataPoint.buildData("custom_values", true, false, true, PayloadType.Install));
	}

	@NonNull
	@Contract("_ -> new")
	static DataPointCollectionInstanceApi build(@NonNull final DataPointManagerApi manager)
	{
		return new DataPointCollectionInstance(manager);
	}
	@Override
	public void setAppGuid(@Nullable final String value)
	{
		set("app_guid", value);
	}

	@Override
	public void setPartnerName(@Nullable final String value)
	{
		set("partner_name", value);
	}

	@Override
	public void setDeviceId(@Nullable final String value)
	{
		set("device_id", value);
	}

	@Override
	public void setSdkVersion(@Nullable final String value)
	{
		set("sdk_version", value);
	}

	@Override
	public void setSdkProtocol(@Nullable final String value)
	{
		set("sdk_protocol", value);
	}

	@Override
	public void setSdkCapabilities(@Nullable final String value)
	{
		set("sdk_capabilities", value);
	}

	@Override
	public void setInstanceId(@Nullable final String value)
	{
		set("instance_id", value);
	}

	/**
	 * The primitive long is boxed and never null, so the start count cannot be removed once it has
	 * been set.
	 */
	@Override
	public void setStartCount(final long value)
	{
		set("start_count", value);
	}

	@Override
	public void setIdentityLink(@Nullable final JsonObjectApi value)
	{
		set("identity_link", value);
	}

	@Override
	public void setPushToken(@Nullable final String value)
	{
		set("push_token", value);
	}

	/**
	 * The JSON is taken now, so later changes to the last-install object are not reflected until
	 * this is called again. A null removes the key.
	 */
	@Override
	public void setLastInstall(@Nullable final LastInstallApi value)
	{
		set("last_install", value == null ? null : value.toJson());
	}

	@Override
	public void setPlatform(@Nullable final String value)
	{
		set("platform", value);
	}

	/**
	 * Same as last_install: the JSON form is stored at the time of the call, and a null removes
	 * the key.
	 */
	@Override
	public void setInstantAppDeeplinks(@Nullable final InstantAppDeeplinkApi value)
	{
		set("instant_app_deeplinks", value == null ? null : value.toJson());
	}

	@Override
	public void setInitToken(@Nullable final String value)
	{
		set("init_token", value);
	}

	@Override
	public void setModules(@Nullable final JsonArrayApi value)
	{
		set("modules", value);
	}

	/**
	 * Synchronized because it reads, creates and changes the stored object in more than one step,
	 * and retrieval holds the same lock.
	 */
	@Override
	public synchronized void appendDeeplinksAugmentation(@NonNull final String key, @Nullable final String value)
	{
		// The cast relies on this key holding only an object created here, or nothing.
		JsonObjectApi augmentation = (JsonObjectApi) values.get("deeplinks_augmentation");
		if (augmentation == null) {
			// Created lazily and put straight into the map, bypassing set, so later calls change
			// this same object.
			augmentation = JsonObject.build();
			values.put("deeplinks_augmentation", augmentation);
		}
		if (value == null) {
			// A null removes only that one entry. For example, appending "a" as "x" and then
			// appending "a" as null leaves an empty object, which is still stored and written.
			augmentation.remove(key);
		} else {
			augmentation.setString(key, value);
		}
	}

	/**
	 * Removes the whole object, so the next append starts a new one.
	 */
	@Override
	public void clearDeeplinksAugmentation()
	{
		set("deeplinks_augmentation", null);
	}

	/**
	 * Stores the JSON built by the prefetch's toJson. A null removes the key.
	 */
	@Override
	public void setDeeplinksDeferredPrefetch(@Nullable final InitResponseDeeplinksDeferredPrefetchApi value)
	{
		set("deeplinks_deferred_prefetch", value == null ? null : value.toJson());
	}

	/**
	 * Stored as given. The JSON object is passed through copy() at retrieval.
	 */
	@Override
	public void setCustomValues(@Nullable final JsonObjectApi value)
	{
		set("custom_values", value);
	}
}
