/*
 * Checks that PushMessage.build turns the string map of a push payload into a message whose title,
 * message, link and notification bundle come from that map. It also checks that the icon id takes
 * icon_id over icon_resource_id and is resolved through an id map set after the build.
 */
package com.kochava.tracker.engagement.push.internal;

import com.kochava.tracker.engagement.push.PushMessageApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest
{
	/** A push payload gives its fields and bundle; icon_id wins over icon_resource_id and maps through the id map. */
	@Test
	public void build()
	{
		final Map<String, String> in = new HashMap<>();
		in.put("title", "T");
		in.put("message", "M");
		in.put("link", "https://k.io/a");
		in.put("kochava", "{\"c\":1}");
		in.put("icon_id", "i1");
		in.put("icon_resource_id", "r1");
		final PushMessageApi m = PushMessage.build(in);
		assertEquals("T", m.getTitle());
		assertEquals("M", m.getMessage());
		assertEquals("https://k.io/a", m.getLink().toString());
		assertEquals("{\"c\":1}", m.getNotificationBundle().getString("kochava"));
		// The bundle must carry the message's own id under kochava_id.
		assertEquals(m.getMessageId(), m.getNotificationBundle().getString("kochava_id"));
		assertEquals("i1", m.icon().getId());
		// No id map has been set yet, so the mapped id is null.
		assertNull(m.icon().getMappedId());
		m.icon().setIdMap(Map.of("i1", 7));
		assertEquals(Integer.valueOf(7), m.icon().getMappedId());
		// With icon_id gone, a fresh build falls back to icon_resource_id.
		in.remove("icon_id");
		assertEquals("r1", PushMessage.build(in).icon().getId());
	}
}
