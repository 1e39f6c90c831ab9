// Stand-in for the outside library Huawei Ads install referrer (see InstallReferrerClient).
package com.huawei.hms.ads.installreferrer.api;

import androidx.annotation.Nullable;

public final class ReferrerDetails
{
	@Nullable
	private final String installReferrer;
	private final long installBeginTimestampSeconds;
	private final long referrerClickTimestampSeconds;

	public ReferrerDetails(@Nullable final String installReferrer,
			final long installBeginTimestampSeconds,
			final long referrerClickTimestampSeconds)
	{
		this.installReferrer = installReferrer;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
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
}
