// Stand-in for the Google Play Store's install referrer service on the device, for tests.
package com.kochava.stub.store;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The service handed to the app when it binds to the Play Store's install referrer service in a
 * test.
 */
public final class PlayStoreReferrerService extends IGetInstallReferrerService.Stub
{
	private final Bundle referrer;

	private PlayStoreReferrerService(final Bundle referrer)
	{
		this.referrer = referrer;
	}

	/**
	 * Every request gets the same bundle; the request itself is never read.
	 */
	@Override
	public Bundle c(final Bundle request)
	{
		return referrer;
	}

	/**
	 * Installs the store, its service answering the referrer (ReferrerDetails' keys); null: it refuses the
	 * binding. Not installed: unsupported. Its answer comes on the main looper: while that is not run, none.
	 */
	public static void install(final Bundle referrer)
	{
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowPackageManager pm = shadowOf(app.getPackageManager());
		final ComponentName c = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		final String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
		// Without the service and its intent filter the bind intent resolves to nothing, so the
		// referrer looks unsupported.
		pm.addServiceIfNotPresent(c);
		pm.addIntentFilterForService(c, new IntentFilter(action));
		pm.getInternalMutablePackageInfo(c.getPackageName()).versionCode = 80837300;
		// As on a device, unbinding does not call onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		if (referrer == null) {
			// A null referrer makes every bind to the component fail.
			shadowOf(app).declareComponentUnbindable(c);
		}
		else {
			// Binds with this action and component get this service, carrying the given referrer.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(c), c, new PlayStoreReferrerService(referrer));
		}
	}
}
