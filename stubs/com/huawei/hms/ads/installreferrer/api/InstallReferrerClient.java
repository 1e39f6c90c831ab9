// Stand-in for the outside library Huawei Ads install referrer, not served here; tests set its answer (setServiceAnswer).
package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InstallReferrerClient
{
	public static final int FEATURE_NOT_SUPPORTED = 2;

	public static final class Builder
	{
		private Builder()
		{
		}

		@NonNull
		public InstallReferrerClient build()
		{
			return new InstallReferrerClient();
		}
	}

	private static int answerCode = FEATURE_NOT_SUPPORTED;
	@Nullable
	private static ReferrerDetails answerDetails = null;

	@Nullable
	private volatile ReferrerDetails details = null;

	private InstallReferrerClient()
	{
	}

	public static synchronized void setServiceAnswer(final int responseCode, @Nullable final ReferrerDetails details)
	{
		answerCode = responseCode;
		answerDetails = details;
	}

	@NonNull
	public static Builder newBuilder(@NonNull final Context context)
	{
		return new Builder();
	}

	/**
	 * No service is contacted: the code from setServiceAnswer (FEATURE_NOT_SUPPORTED until set) is
	 * reported on a new thread.
	 */
	public void startConnection(@NonNull final InstallReferrerStateListener listener)
	{
		final int code;
		synchronized (InstallReferrerClient.class) {
			code = answerCode;
			details = answerDetails;
		}
		new Thread(() -> listener.onInstallReferrerSetupFinished(code)).start();
	}

	@Nullable
	public ReferrerDetails getInstallReferrer()
	{
		return details;
	}

	public void endConnection()
	{
		details = null;
	}
}
