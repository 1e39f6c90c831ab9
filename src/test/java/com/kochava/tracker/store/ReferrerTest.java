package com.kochava.tracker.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.kochava.stub.store.PlayStoreReferrerService;
import com.kochava.tracker.internal.TestSupport;
import com.kochava.tracker.profile.internal.ProfileInstallApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest
{
	/**
	 * Puts a Play answer with begin time 1, click time 2 and server begin time 3 seconds; a null
	 * version leaves out install_version, which gives the V1.1 form.
	 */
	private static void google(final String ref, final String version)
	{
		final Bundle b = new Bundle();
		b.putString("install_referrer", ref);
		b.putLong("referrer_click_timestamp_seconds", 2);
		b.putLong("install_begin_timestamp_seconds", 1);
		b.putBoolean("google_play_instant", true);
		b.putLong("install_begin_timestamp_server_seconds", 3);
		b.putString("install_version", version);
		PlayStoreReferrerService.install(b);
	}

	/**
	 * Huawei answers with referrer h, begin time 5 and click time 6. Code 0 is taken as ok, 1 as
	 * service_unavailable and retried, and 2 as feature_not_supported.
	 */
	private static void huawei(final int code)
	{
		com.huawei.hms.ads.installreferrer.api.InstallReferrerClient.setServiceAnswer(code,
			new com.huawei.hms.ads.installreferrer.api.ReferrerDetails("h", 5, 6));
	}

	private static ProfileInstallApi stored()
	{
		return TestSupport.profile().install();
	}

	/**
	 * Joins the values for the keys with single spaces; opt gives null for a missing key, which is
	 * written as "null".
	 */
	private static String v(final JSONObject o, final String... keys)
	{
		final StringBuilder b = new StringBuilder();
		for (final String k : keys) {
			b.append(' ').append(o.opt(k));
		}
		return b.substring(1);
	}

	private static JSONObject install(final String init) throws Exception
	{
		TestSupport.stop();
		// Single quotes become double ones, and the extra init text is spliced in after the
		// networking block, so it must start with a comma.
		TestSupport.start(("{'networking':{'tracking_wait':0}" + init + "}").replace('\'', '"'));
		TestSupport.await(() -> stored().isSent());
		return TestSupport.requests("install").get(0).getJSONObject("data");
	}

	@After
	public void tearDown()
	{
		TestSupport.stop();
		huawei(2);
	}

	/** Google's V1.1 and V2 forms (no V1: library 2.2's instant param is a boolean) and Huawei's referrer are gathered, stored, timed and sent with the install. */
	@Test
	public void gathersAndSends() throws Exception
	{
		huawei(0);
		// The last three values of each form are instant, server begin time and version; V1.1 has
		// neither server time nor version, so both print null.
		for (final String f : new String[] {"true null null", "true 3 v"}) {
			google("a", f.endsWith("v") ? "v" : null);
			final JSONObject d = install(""), r = d.getJSONObject("install_referrer");
			// "ok a 1 2 1" is the status, referrer a, begin time 1, click time 2 and one attempt.
			assertEquals("ok a 1 2 1 " + f, v(r, "status", "referrer", "install_begin_time", "referrer_click_time", "attempt_count",
											  "google_play_instant", "install_begin_server_time", "install_version"));
			assertEquals("ok h 5 6 1", v(d.getJSONObject("huawei_referrer"), "status", "referrer", "install_begin_time", "referrer_click_time", "attempt_count"));
			assertTrue(d.getJSONObject("sdk_timing").has("google_referrer_completed") && d.getJSONObject("sdk_timing").has("huawei_referrer_completed"));
			assertTrue(stored().getGoogleReferrer().isValid() && stored().getHuaweiReferrer().isValid());
		}
	}

	/** A failing answer is retried `retries` times after retry_wait, an unsupported one is not retried. */
	@Test
	public void retriesWhileSupported() throws Exception
	{
		for (final int code : new int[] {2, 1}) {
			if (code == 1) {
				// A null Play answer makes the Google side fail with service_unavailable, as
				// Huawei code 1 does.
				PlayStoreReferrerService.install(null);
			}
			huawei(code);
			final JSONObject d = install(",'google_referrer':{'retries':2,'retry_wait':0.2},'huawei_referrer':{'retries':2,'retry_wait':0.2}");
			for (final String k : new String[] {"install_referrer", "huawei_referrer"}) {
				final JSONObject r = d.getJSONObject(k);
				// retries 2 gives three attempts 0.2 s apart, so the duration is at least 0.4 s;
				// the unsupported case stops after one attempt, well under 0.4 s.
				assertEquals(code == 1 ? "service_unavailable 3 true" : "feature_not_supported 1 false",
							 v(r, "status", "attempt_count") + " " + (r.getDouble("duration") >= 0.4));
			}
		}
	}

	/** A store service that never answers (the main looper is not run) times out, and each timeout counts as an attempt. */
	@Test
	public void timeoutCountsAsAttempt() throws Exception
	{
		google("a", "v");
		TestSupport.start("{\"networking\":{\"tracking_wait\":0},\"google_referrer\":{\"retries\":1,\"timeout\":0.2}}");
		// Polls without await, because await runs the main looper and would let the service
		// answer; the loop allows up to 500 × 20 ms.
		for (int i = 0; i < 500 && !stored().isSent(); i++) {
			Thread.sleep(20);
		}
		final JSONObject r = TestSupport.requests("install").get(0).getJSONObject("data").getJSONObject("install_referrer");
		// retries 1 allows two attempts, and both time out.
		assertEquals("timed_out 2", v(r, "status", "attempt_count"));
	}

	/** The Meta provider's row for the app id is sent; with no provider or a blank app id the failure is stored. */
	@Test
	public void meta() throws Exception
	{
		// Each call closes app_id with its own suffix, either 9 or a blank.
		final String m = ",'meta_referrer':{'sources':['facebook'],'app_id':'";
		// No provider is registered yet, so the result is no_data.
		assertEquals("{\"status\":\"no_data\"}", install(m + "9'}").getString("meta_referrer"));
		Robolectric.setupContentProvider(Provider.class, "com.facebook.katana.provider.InstallReferrerProvider");
		// With the provider present but a blank app id, the result is still no_data.
		assertEquals("{\"status\":\"no_data\"}", install(m + " '}").getString("meta_referrer"));
		final JSONObject d = install(m + "9'}");
		// The provider echoes app id 9 as the referrer, with is_ct 1 and timestamp 7.
		assertEquals("ok facebook 9 1 7", v(d.getJSONObject("meta_referrer"), "status", "source", "install_referrer", "is_ct", "actual_timestamp"));
		assertTrue(stored().getMetaReferrer().isValid() && d.getJSONObject("sdk_timing").has("meta_referrer_completed"));
	}

	/** A disabled referrer or a denied key skips its job; a gathered referrer is not gathered again after a restart, yet sent with an unsent install. */
	@Test
	public void skips() throws Exception
	{
		google("a", null);
		huawei(0);
		// Huawei is disabled and meta_referrer is denied by key, so neither referrer is gathered
		// or stored.
		final JSONObject d = install(",'huawei_referrer':{'enabled':false},'privacy':{'profiles':[{'name':'p','keys':['meta_referrer']}]}");
		assertFalse(d.has("huawei_referrer") || d.has("meta_referrer"));
		assertTrue(stored().getHuaweiReferrer() == null && stored().getMetaReferrer() == null);
		google("b", null);
		huawei(1);
		TestSupport.server.setInitResponse("{\"huawei_referrer\":{\"retries\":1,\"retry_wait\":0.3}}");
		// A zero sent time makes the stored install unsent, so the next launch sends it again.
		stored().setSentTimeMillis(0);
		TestSupport.restart();
		TestSupport.await(() -> stored().getHuaweiReferrer() != null);
		// Google is not gathered again: the stored referrer is still a, not b.
		assertEquals("a", stored().getGoogleReferrer().buildForPayload().getString("referrer", null));
		TestSupport.await(() -> stored().isSent());
		assertEquals("a", TestSupport.requests("install").get(1).getJSONObject("data").getJSONObject("install_referrer").getString("referrer"));
	}

	public static class Provider extends ContentProvider
	{
		public boolean onCreate() { return true; }

		/**
		 * Returns one row for the requested columns: the URI's last segment, 1 and 7, whatever the
		 * selection.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o)
		{
			final MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {u.getLastPathSegment(), 1, 7L});
			return c;
		}

		public String getType(Uri u) { return null; }

		public Uri insert(Uri u, ContentValues v) { return null; }

		public int delete(Uri u, String s, String[] a) { return 0; }

		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
