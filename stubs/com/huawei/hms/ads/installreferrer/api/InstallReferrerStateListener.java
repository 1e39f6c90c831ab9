// Stand-in for the outside library Huawei Ads install referrer (see InstallReferrerClient).
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener
{
	void onInstallReferrerSetupFinished(int responseCode);

	void onInstallReferrerServiceDisconnected();
}
