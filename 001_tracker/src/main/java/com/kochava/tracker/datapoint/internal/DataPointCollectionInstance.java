package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplinkApi;
import com.kochava.tracker.init.internal.InitResponseDeeplinksDeferredPrefetchApi;
import com.kochava.tracker.install.internal.LastInstallApi;
import com.kochava.tracker.payload.internal.PayloadMetadataApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;

/**
 * The instance data points: identity keys in every envelope, sdk facts in Init and Install, the rest in Install.
 */
@AnyThread
public final class DataPointCollectionInstance
	implements DataPointCollectionInstanceApi
{
	private static final PayloadType[] ALL = PayloadType.values();

	private static final PayloadType[] INIT_INSTALL = {PayloadType.Init, PayloadType.Install};

	@NonNull
	private static final Map<String, DataPointApi> dataPoints = table(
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

	@NonNull
	private final DataPointManagerApi manager;

	@NonNull
	private final Map<String, Object> values = new HashMap<>();

	private DataPointCollectionInstance(@NonNull final DataPointManagerApi manager)
	{
		this.manager = manager;
	}

	@NonNull
	@Contract("_ -> new")
	static DataPointCollectionInstanceApi build(@NonNull final DataPointManagerApi manager)
	{
		return new DataPointCollectionInstance(manager);
	}

	@NonNull
	static Map<String, DataPointApi> table(@NonNull final DataPointApi... points)
	{
		final Map<String, DataPointApi> table = new LinkedHashMap<>();
		for (final DataPointApi point : points) {
			table.put(point.getKey(), point);
		}
		return table;
	}

	static void put(@NonNull final Map<String, Object> values, @NonNull final String key, @Nullable final Object value)
	{
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * Writes each set value that is in the payload's type and allowed, where its data point says.
	 */
	static void write(
		@NonNull final DataPointManagerApi manager,
		@NonNull final PayloadMetadataApi payload,
		@NonNull final Map<String, DataPointApi> dataPoints,
		@NonNull final Map<String, Object> values)
	{
		final PayloadType type = payload.getPayloadType();
		for (final Map.Entry<String, Object> entry : values.entrySet()) {
			final String key = entry.getKey();
			final Object value = entry.getValue();
			final DataPointApi point = dataPoints.get(key);
			if (point == null || !point.isInPayload(type) || !manager.isKeyAllowed(type, key)) {
				continue;
			}
			final JsonObjectApi target = point.getLocation() == DataPointLocation.Envelope ? payload.getEnvelope() : payload.getData();
			if (!point.isAllowOverwrite() && target.has(key)) {
				continue;
			}
			if (point.isMergedValue()) {
				target.join((JsonObjectApi) value);
			} else {
				target.set(key, value instanceof JsonObjectApi ? ((JsonObjectApi) value).copy() : value);
			}
		}
	}

	private synchronized void set(@NonNull final String key, @Nullable final Object value)
	{
		put(values, key, value);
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

	@Override
	public synchronized void appendDeeplinksAugmentation(@NonNull final String key, @Nullable final String value)
	{
		JsonObjectApi augmentation = (JsonObjectApi) values.get("deeplinks_augmentation");
		if (augmentation == null) {
			augmentation = JsonObject.build();
			values.put("deeplinks_augmentation", augmentation);
		}
		if (value == null) {
			augmentation.remove(key);
		} else {
			augmentation.setString(key, value);
		}
	}

	@Override
	public void clearDeeplinksAugmentation()
	{
		set("deeplinks_augmentation", null);
	}

	@Override
	public void setDeeplinksDeferredPrefetch(@Nullable final InitResponseDeeplinksDeferredPrefetchApi value)
	{
		set("deeplinks_deferred_prefetch", value == null ? null : value.toJson());
	}

	@Override
	public void setCustomValues(@Nullable final JsonObjectApi value)
	{
		set("custom_values", value);
	}

	@WorkerThread
	@Override
	public synchronized void retrieveDataPoints(
		@NonNull final Context context,
		@NonNull final PayloadMetadataApi payloadMetadata,
		final boolean isInit,
		final boolean isTracker,
		@NonNull final List<String> collectionDefault,
		@NonNull final List<String> collectionInit,
		@NonNull final List<String> collectionTracker,
		@NonNull final List<String> collectionTrigger,
		@NonNull final JsonObjectApi receiveDataInit,
		@NonNull final JsonObjectApi receiveDataTrack)
	{
		write(manager, payloadMetadata, dataPoints, values);
	}
}
