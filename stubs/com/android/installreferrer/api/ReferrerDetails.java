// Stand-in for the outside library Google Play Install Referrer (see InstallReferrerClient).
package com.android.installreferrer.api;

import androidx.annotation.Nullable;

public final class ReferrerDetails
{
	@Nullable
	private final String installReferrer;
	private final long installBeginTimestampSeconds;
	private final long referrerClickTimestampSeconds;
	@Nullable
	private final Boolean googlePlayInstantParam;
	@Nullable
	private final Long installBeginTimestampServerSeconds;
	@Nullable
	private final Long referrerClickTimestampServerSeconds;
	@Nullable
	private final String installVersion;

	/**
	 * V1 form: googlePlayInstantParam null; V1.1: only the server values and version null; V2: all set.
	 */
	public ReferrerDetails(@Nullable final String installReferrer,
			final long installBeginTimestampSeconds,
			final long referrerClickTimestampSeconds,
			@Nullable final Boolean googlePlayInstantParam,
			@Nullable final Long installBeginTimestampServerSeconds,
			@Nullable final Long referrerClickTimestampServerSeconds,
			@Nullable final String installVersion)
	{
		this.installReferrer = installReferrer;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
		this.googlePlayInstantParam = googlePlayInstantParam;
		this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
		this.referrerClickTimestampServerSeconds = referrerClickTimestampServerSeconds;
		this.installVersion = installVersion;
	}

	@Nullable
	public String getInstallReferrer()
	{
		return installReferrer;
	}

	public long getInstallBeginTimestampSeconds()
	{
		return installBeginTimestampSeconds;
	}

	public long getReferrerClickTimestampSeconds()
	{
		return referrerClickTimestampSeconds;
	}

	@Nullable
	public Boolean getGooglePlayInstantParam()
	{
		return googlePlayInstantParam;
	}

	@Nullable
	public Long getInstallBeginTimestampServerSeconds()
	{
		return installBeginTimestampServerSeconds;
	}

	@Nullable
	public Long getReferrerClickTimestampServerSeconds()
	{
		return referrerClickTimestampServerSeconds;
	}

	@Nullable
	public String getInstallVersion()
	{
		return installVersion;
	}
}
