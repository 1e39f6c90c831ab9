/*
 * A plain stand-in for the outside library Google Play Install Referrer (com.android.installreferrer),
 * which no registry reachable here serves. It plays the store service: tests and the example hand it
 * its answer with InstallReferrerClient.setServiceAnswer(responseCode, details).
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener
{
	void onInstallReferrerSetupFinished(int responseCode);

	void onInstallReferrerServiceDisconnected();
}
