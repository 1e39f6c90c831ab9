/*
 * Holds a privacy profile in final fields: a name, a sleep flag, an array of payload deny keys and
 * an array of datapoint deny keys. It can be built empty, from values, or from JSON using the keys
 * name, sleep, payloads and keys. toJson writes the same four keys. The list accessors return new
 * lists, and payload keys are turned into PayloadType values with unknown keys dropped.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class PrivacyProfile
		implements PrivacyProfileApi
{
	private final String profileName;
	private final boolean sleep;
	private final String[] payloadDenyKeys;
	private final String[] datapointDenyKeys;

	/**
	 * The empty profile has a blank name, no keys and no sleep, so isValid returns false for it.
	 */
	private PrivacyProfile()
	{
		profileName = "";
		sleep = false;
		payloadDenyKeys = new String[0];
		datapointDenyKeys = new String[0];
	}

	private PrivacyProfile(
			@NonNull final String profileName,
			final boolean sleep,
			@NonNull final String[] payloadDenyKeys,
			@NonNull final String[] datapointDenyKeys)
	{
		this.profileName = profileName;
		this.sleep = sleep;
		this.payloadDenyKeys = payloadDenyKeys;
		this.datapointDenyKeys = datapointDenyKeys;
	}

	@NonNull
	public static PrivacyProfileApi build()
	{
		return new PrivacyProfile();
	}

	@NonNull
	public static PrivacyProfileApi build(
			@NonNull final String profileName,
			final boolean sleep,
			@NonNull final String[] payloadDenyKeys,
			@NonNull final String[] datapointDenyKeys)
	{
		return new PrivacyProfile(profileName, sleep, payloadDenyKeys, datapointDenyKeys);
	}

	@NonNull
	@Contract("_ -> new")
	public static PrivacyProfileApi buildWithJson(@NonNull final JsonObjectApi jsonObjectApi)
	{
		// Missing fields fall back to defaults. A missing name leaves the profile invalid through
		// isValid.
		final String profileName = jsonObjectApi.getString("name", "");
		final boolean sleep = jsonObjectApi.getBoolean("sleep", false);
		final String[] payloadDenyKeys = ObjectUtil.jsonArrayToStringArray(jsonObjectApi.getJsonArray("payloads", true));
		final String[] datapointDenyKeys = ObjectUtil.jsonArrayToStringArray(jsonObjectApi.getJsonArray("keys", true));
		return new PrivacyProfile(profileName, sleep, payloadDenyKeys, datapointDenyKeys);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObjectApi = JsonObject.build();
		jsonObjectApi.setString("name", profileName);
		jsonObjectApi.setBoolean("sleep", sleep);
		jsonObjectApi.setJsonArray("payloads", ObjectUtil.stringArrayToJsonArray(payloadDenyKeys));
		jsonObjectApi.setJsonArray("keys", ObjectUtil.stringArrayToJsonArray(datapointDenyKeys));
		return jsonObjectApi;
	}

	@Override
	public boolean isValid()
	{
		// A valid profile needs a non-empty name plus at least one effect: a deny key of either
		// kind, or sleep. For example, name "a" with no keys and sleep false is invalid, while the
		// same profile with sleep true is valid.
		return profileName.length() > 0 && (payloadDenyKeys.length > 0 || datapointDenyKeys.length > 0 || sleep);
	}

	@Override
	@NonNull
	public String getName()
	{
		return profileName;
	}

	@Override
	public boolean isSleep()
	{
		return sleep;
	}

	@Override
	@NonNull
	public List<PayloadType> getPayloadDenyList()
	{
		// Keys that fromKeyNullable maps to null are skipped, so the list can be shorter than the
		// array. Duplicate keys are kept.
		final List<PayloadType> denyList = new ArrayList<>();

		for (final String payloadKey : payloadDenyKeys) {
			final PayloadType payloadType = PayloadType.fromKeyNullable(payloadKey);
			if (payloadType != null) {
				denyList.add(payloadType);
			}
		}

		return denyList;
	}

	@Override
	@NonNull
	public List<String> getDatapointDenyList()
	{
		// Copied into a new ArrayList, so callers can change the list without touching the stored
		// array.
		return new ArrayList<>(Arrays.asList(datapointDenyKeys));
	}

	@Override
	@Contract(value = "null -> false", pure = true)
	public synchronized boolean equals(@Nullable final Object object)
	{
		if (this == object) { return true; }
		if (object == null || getClass() != object.getClass()) { return false; }

		final PrivacyProfile that = (PrivacyProfile) object;

		// The arrays are compared element by element in order, so the same keys in a different
		// order are unequal.
		return this.sleep == that.sleep &&
				this.profileName.equals(that.profileName) &&
				Arrays.equals(this.payloadDenyKeys, that.payloadDenyKeys) &&
				Arrays.equals(this.datapointDenyKeys, that.datapointDenyKeys);
	}

	@Override
	@Contract(pure = true)
	public synchronized int hashCode()
	{
		// The hash is taken from the JSON text built from the same four fields that equals
		// compares.
		return toJson().toString().hashCode();
	}
}
