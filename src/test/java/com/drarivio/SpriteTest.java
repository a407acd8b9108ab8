/*
 * Follows a CellsView through the sprite cycle. Registered with a zero count, it hides the badge.
 * After init on a background thread it shows the server title and 3, and a shorter list updates it
 * to 2. After onPause, list changes still update the stored count but no longer reach the view.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	@Test
	public void cellsViewShowsTitleAndCountUntilPaused() throws Exception {
		StubServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CellsView cells = new CellsView(activity);
		activity.setContentView(cells);
		CacheManager.setNewNum(activity, 0);
		DrariVio.onResume(activity, cells);
		// Updates are posted to the main looper, so it must be idled before the view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, cells.numView.getVisibility());

		// the list arrives on init's background thread
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk", "inithview");
		assertEquals("More Apps", cells.titleView.getText().toString());
		assertEquals("3", cells.numView.getText().toString());
		assertEquals(View.VISIBLE, cells.numView.getVisibility());

		List<SSItem> list = MbappSS.getInstance().getSLList();
		// A two-item list is recounted and the registered button is notified.
		MbappSL.getInstance().setList(activity, list.subList(0, 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", cells.numView.getText().toString());

		DrariVio.onPause(activity);
		MbappSL.getInstance().setList(activity, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, CacheManager.getNewNum());
		// The paused view keeps its old text although the stored count is now 3.
		assertEquals("2", cells.numView.getText().toString());
		assertTrue(cells.hasOnClickListeners());
	}
}
