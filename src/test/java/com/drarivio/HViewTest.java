/*
 * Checks the overlay path. showHView starts HView once and counts shows and clicks. The listener
 * holds 10001 after two calls, only the first of which starts a screen, followed by each screen's
 * finish code. A second test shows that an installed target app, or a load marked failed, makes
 * showHView reload the overlay instead of showing it.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HViewTest {
	Activity activity;
	String base;
	final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Records every status code the overlay reports, in order.
	 */
	final HViewListener listener = codes::add;

	@Before
	public void setUp() throws Exception {
		base = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk", "inithview");
	}

	/**
	 * The first child of the content frame is HView's LinearLayout, whose children are the
	 * content, Go and Close, in that order.
	 */
	static LinearLayout root(Activity screen) {
		return (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showHViewStartsTheOverlayOnceAndItTellsTheListener() {
		DrariVio.showHView(activity, listener);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(HView.class.getName(), open.getComponent().getClassName());
		assertEquals(1, HViewMsg.getShowNum());
		DrariVio.showHView(activity, listener);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList(10001), codes);

		HView screen = Robolectric.buildActivity(HView.class, open).setup().get();
		LinearLayout layout = root(screen);
		assertEquals("Try Weather Now, free today", ((TextView) layout.getChildAt(0)).getText().toString());
		// Go counts the click, jumps to item 301's url and finishes with STATUS_CLICK.
		layout.getChildAt(1).performClick();
		assertEquals(1, HViewMsg.getClickNum());
		Intent jump = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + base + "/app/301", jump.getAction() + " " + jump.getDataString());
		assertTrue(screen.isFinishing());

		// A second screen built from the same intent starts again from STATUS_CLOSE, because
		// statusCode belongs to each instance.
		HView again = Robolectric.buildActivity(HView.class, open).setup().get();
		root(again).getChildAt(2).performClick();
		assertEquals(Arrays.asList(10001, HView.STATUS_CLICK, HView.STATUS_CLOSE), codes);
	}

	@Test
	public void showHViewReloadsWhenTheAppIsInstalledOrTheLoadFailed() {
		// Once the promoted app is installed, showHView loads again, taking the start count to 2,
		// instead of opening the screen.
		StubServer.launchable(activity, "com.example.weather");
		StubServer.reportsAfter(() -> DrariVio.showHView(activity, listener), "inithview");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(2, HViewMsg.getStartNum());

		// Marking the overlay as failed also forces a reload, taking the start count to 3.
		HViewMsg.setIsUsed(activity, "failed");
		StubServer.reportsAfter(() -> DrariVio.showHView(activity, listener), "inithview");
		assertEquals(3, HViewMsg.getStartNum());
		assertEquals(Arrays.asList(10001, 10001), codes);
	}
}
