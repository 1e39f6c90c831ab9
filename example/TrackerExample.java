/*
 * Drives the tracker as an app would, under Robolectric, against a local CollectionServer that is
 * started first and primed with canned init and attribution replies. The tracker is then started,
 * given a log level, a privacy profile and consent, and asked for the deferred deeplink. The
 * deeplink callback fills an AtomicReference, which the test polls while pumping the main looper.
 * Afterwards it prints the device id, the raw install attribution and the first element of each
 * request the server recorded. Last, it shuts the tracker down and then stops the server.
 */
import android.content.Context;

import com.kochava.stub.server.CollectionServer;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.deeplinks.DeeplinkApi;
import com.kochava.tracker.log.LogLevel;
import com.kochava.tracker.payload.internal.PayloadType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's part: start the tracker, set it up, ask for the deferred deeplink, read the results, shut down.
 * Run with: mvn -q test -Dtest=TrackerExample
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerExample
{
	@Test
	public void run() throws Exception
	{
		final CollectionServer server = CollectionServer.start();
		// Set before startWithAppGuid, so the tracker's requests are built against the local
		// server's address from the start.
		PayloadType.baseUrl = server.getBaseUrl();
		server.setInitResponse("{\"general\": {\"sdk_disabled\": false}, \"deeplinks\": {\"allow_deferred\": true}}");
		server.setAttributionResponse("{\"attribution\": {\"network\": \"example_network\", \"campaign\": \"example_campaign\"},"
				+ " \"deferred_deeplink\": {\"destination\": \"https://example.com/promo\"}}");
		System.out.println("Collection stand-in listening at " + server.getBaseUrl());

		final Context context = RuntimeEnvironment.getApplication();
		final Tracker tracker = Tracker.getInstance();
		tracker.startWithAppGuid(context, "koexample-app-guid");
		System.out.println("Started the tracker with app guid koexample-app-guid");

		tracker.setLogLevel(LogLevel.INFO);
		System.out.println("Set the log level to " + LogLevel.INFO);

		tracker.registerPrivacyProfile("example_profile", new String[] {"meta_referrer"});
		tracker.setPrivacyProfileEnabled("example_profile", true);
		System.out.println("Registered and enabled privacy profile example_profile");

		tracker.setIntelligentConsentGranted(true);
		System.out.println("Granted intelligent consent");

		final AtomicReference<DeeplinkApi> result = new AtomicReference<>();
		// The callback may arrive on another thread, so the result is kept in an AtomicReference
		// that the polling loop below can read safely.
		tracker.processDeferredDeeplink(10, result::set);
		System.out.println("Asked for the deferred deeplink (timeout 10 seconds)");
		// The 20-second deadline is longer than the 10-second deeplink timeout, so the tracker's
		// own timeout should answer first. Idling the main looper on each pass lets callbacks
		// posted to it run.
		final long deadline = System.currentTimeMillis() + 20000;
		while (result.get() == null && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Stays null only if no callback arrived before the deadline.
		final DeeplinkApi deeplink = result.get();
		System.out.println("Deferred deeplink destination: " + (deeplink == null ? "(none, timed out)" : deeplink.getDestination()));

		System.out.println("Device id: " + tracker.getDeviceId());
		System.out.println("Install attribution: " + tracker.getInstallAttribution().getRaw());

		final List<String> paths = new ArrayList<>();
		for (final String[] request : server.getRequests()) {
			paths.add(request[0]);
		}
		System.out.println("The stand-in received: " + String.join(", ", paths));

		// The tracker is shut down before the server stops.
		tracker.shutdown(true);
		server.stop();
		System.out.println("Shut down the tracker and stopped the stand-in");
	}
}
