package com.kochava.tracker.privacy;

import com.kochava.tracker.Tracker;
import com.kochava.tracker.internal.TestSupport;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.privacy.consent.internal.ConsentState;
import com.kochava.tracker.privacy.profile.internal.JobUpdatePrivacyProfile;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.kochava.tracker.internal.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProfileTest
{
	private static final String NET = "\"networking\":{\"retry_wait\":0.2,\"tracking_wait\":0}";
	private final Tracker t = Tracker.getInstance();

	@After
	public void tearDown()
	{
		TestSupport.stop();
	}

	/**
	 * Returns the body of the newest request for the segment, and throws if there is none.
	 */
	private static JSONObject last(final String s) throws Exception
	{
		return requests(s).get(n(s) - 1);
	}

	/**
	 * Wraps the checked exception from requests so that n can be called inside await lambdas.
	 */
	private static int n(final String s)
	{
		try {
			return requests(s).size();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The device id is made once, kept across a restart and new after data is deleted; first start only once. */
	@Test
	public void deviceId() throws Exception
	{
		start("{" + NET + "}");
		final String d = t.getDeviceId();
		assertTrue(profile().main().isFirstStart());
		await(() -> profile().init().isReceivedThisLaunch());
		assertEquals(d, requests("init").get(0).getString("device_id"));
		restart();
		assertEquals(d, t.getDeviceId());
		assertFalse(profile().main().isFirstStart());
		// stop shuts down with true, which, unlike restart, drops the stored data; the next start
		// therefore makes a new id and is a first start again.
		TestSupport.stop();
		start("{" + NET + "}");
		assertNotEquals(d, t.getDeviceId());
		assertTrue(profile().main().isFirstStart());
	}

	/** With gdpr_applies, declining then granting consent resets the device each time; a grant records ConsentUnrestricted. */
	@Test
	public void consentGdpr() throws Exception
	{
		start("{" + NET + ",\"privacy\":{\"intelligent_consent\":{\"gdpr_applies\":true}}}");
		await(() -> profile().install().isSent());
		final String d = t.getDeviceId();
		// Declining under GDPR resets the device, so a second init and a second install follow
		// with a new id.
		t.setIntelligentConsentGranted(false);
		await(() -> n("install") == 2 && profile().install().isSent());
		assertEquals(ConsentState.DECLINED, profile().privacy().getConsentState());
		assertTrue(profile().privacy().getConsentStateTimeMillis() > 0);
		final String d2 = t.getDeviceId();
		assertNotEquals(d, d2);
		assertEquals(2, requests("init").size());
		assertEquals(d2, last("init").getString("device_id"));
		// The install after the decline must not carry consent_unrestricted; only the later grant
		// adds it.
		assertFalse(last("install").getJSONObject("data").getJSONObject("sdk_timing").has("consent_unrestricted"));
		t.setIntelligentConsentGranted(true);
		await(() -> n("install") == 3);
		// Granting resets the device too, giving a third id and a third install.
		assertNotEquals(d2, t.getDeviceId());
		assertTrue(last("install").getJSONObject("data").getJSONObject("sdk_timing").has("consent_unrestricted"));
	}

	/** Without gdpr_applies consent changes are stored, kept across a restart, and do not reset the device. */
	@Test
	public void consentNoGdpr() throws Exception
	{
		start("{" + NET + "}");
		final String d = t.getDeviceId();
		// Without gdpr_applies, these calls only update the stored consent state.
		t.setIntelligentConsentGranted(false);
		t.setIntelligentConsentGranted(true);
		await(() -> profile().privacy().getConsentState() == ConsentState.GRANTED);
		assertEquals(d, t.getDeviceId());
		restart();
		await(() -> profile().init().isReceivedThisLaunch());
		assertEquals(ConsentState.GRANTED, profile().privacy().getConsentState());
		assertTrue(profile().privacy().getConsentStateTimeMillis() > 0);
		assertEquals(d, t.getDeviceId());
	}

	/** User profiles act once enabled: denied keys and payloads are left out, sleep holds jobs, invalid ones are refused. */
	@Test
	public void userProfiles() throws Exception
	{
		startServer("{" + NET + "}");
		t.setSleep(true);
		t.startWithAppGuid(RuntimeEnvironment.getApplication(), "kotest");
		// Profile n is registered but never enabled, so sdk_version still goes out.
		t.registerPrivacyProfile("n", new String[] {"sdk_version"});
		// The enabled profile k denies device_id, which the init then lacks.
		t.registerPrivacyProfile("k", new String[] {"device_id"});
		t.setPrivacyProfileEnabled("k", true);
		// The unnamed profile is refused, so app_guid is still sent.
		t.registerPrivacyProfile("", new String[] {"app_guid"});
		t.setPrivacyProfileEnabled("", true);
		// Registered through the job directly, profile p denies the install payload.
		controller().queueJob(JobUpdatePrivacyProfile.buildRegisterProfile(PrivacyProfile.build("p", false, new String[] {"install"}, new String[0])));
		t.setPrivacyProfileEnabled("p", true);
		// The true flag makes s a sleep profile; once it is enabled, privacy().isSleep() holds.
		controller().queueJob(JobUpdatePrivacyProfile.buildRegisterProfile(PrivacyProfile.build("s", true, new String[0], new String[0])));
		t.setPrivacyProfileEnabled("s", true);
		await(() -> privacy().isSleep() && !dataPoints().isPayloadAllowed(PayloadType.Install));
		// Turning off tracker sleep is not enough while s still sleeps, so no init appears within
		// 300 ms.
		t.setSleep(false);
		Thread.sleep(300);
		assertTrue(requests("init").isEmpty());
		t.setPrivacyProfileEnabled("s", false);
		await(() -> profile().install().isSentLocally());
		final JSONObject i = requests("init").get(0);
		assertFalse(i.has("device_id"));
		assertTrue(i.has("app_guid") && i.has("sdk_version"));
		assertTrue(i.getJSONObject("data").getJSONObject("sdk_timing").has("privacy_sleep_disabled"));
		assertTrue(requests("install").isEmpty());
	}

	/** Init profiles from the init response are registered when it arrives and again at the next load, and are active. */
	@Test
	public void initProfiles() throws Exception
	{
		// Init profile i denies device_id; the first init goes out before the response and still
		// carries the key, while the install after it does not.
		start("{" + NET + ",\"privacy\":{\"profiles\":[{\"name\":\"i\",\"keys\":[\"device_id\"]}]}}");
		await(() -> n("install") == 1);
		assertTrue(requests("init").get(0).has("device_id"));
		assertFalse(last("install").has("device_id"));
		restart();
		await(() -> n("init") == 2);
		// After the restart the stored profile applies from the first request of the launch.
		assertFalse(last("init").has("device_id"));
	}
}
