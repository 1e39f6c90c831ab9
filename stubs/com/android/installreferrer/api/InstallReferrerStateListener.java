// Stand-in for the outside library Google Play Install Referrer (see InstallReferrerClient).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener
{
	void onInstallReferrerSetupFinished(int responseCode);

	void onInstallReferrerServiceDisconnected();
}
