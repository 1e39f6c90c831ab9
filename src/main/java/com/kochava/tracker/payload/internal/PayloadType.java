package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The payload types and where each is sent.
 */
@AnyThread
public enum PayloadType
{
	Init("init"),
	Install("install"),
	Update("update"),
	Click("click"),
	IdentityLink("identity_link"),
	Smartlink("smartlink"),
	GetAttribution("get_attribution");

	/**
	 * The base of every payload URL; tests and the example point it at the server stand-in.
	 */
	@NonNull
	public static volatile String baseUrl = "https://control.kochava.com";

	@NonNull
	public final String key;

	PayloadType(@NonNull final String key)
	{
		this.key = key;
	}

	@NonNull
	public String getUrl()
	{
		// For example, Install maps to baseUrl followed by "/install". baseUrl is read on each
		// call.
		return baseUrl + "/" + key;
	}

	@Nullable
	public static PayloadType fromKeyNullable(@Nullable final String key)
	{
		for (final PayloadType payloadType : values()) {
			if (payloadType.key.equals(key)) {
				return payloadType;
			}
		}
		return null;
	}
}
