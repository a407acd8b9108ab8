/*
 * Robolectric tests of the grid path against the stub server. Init loads three items, the sprite
 * button opens AppGridView, and a tap records the click, reports it and jumps. A view item opens
 * Webview, and icon updates from a worker thread reach the adapter only once the main looper runs.
 * A second test drives MbappComm.onClick directly for jump types 3 and 4.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

	/**
	 * Builds a fresh cell for the position and counts it as badged when the inner FrameLayout
	 * holds two children, so it depends on the adapter's exact view nesting.
	 */
	static boolean hasBadge(GridView grid, int position) {
		LinearLayout cell = (LinearLayout) grid.getAdapter().getView(position, null, grid);
		return ((FrameLayout) ((LinearLayout) cell.getChildAt(0)).getChildAt(0)).getChildCount() == 2;
	}

	@Test
	public void tapOpensGridWhereACellTapMarksItClickedAndJumps() throws Exception {
		String base = StubServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Runs init against the stub server, naming the report types it is expected to send.
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk", "inithview");

		new CellsView(activity).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppGridView.class.getName(), open.getComponent().getClassName());
		AppGridView screen = Robolectric.buildActivity(AppGridView.class, open).setup().get();
		final GridView grid = (GridView) screen.bellsGridView.nativeView;
		assertEquals(3, grid.getAdapter().getCount());
		// Positions 0 and 2, items 101 and 201, start unclicked, so both carry the badge.
		assertTrue(hasBadge(grid, 0) && hasBadge(grid, 2));

		StubServer.reportsAfter(() -> grid.performItemClick(null, 0, 0), "click");
		assertTrue(StubServer.reports.get(StubServer.reports.size() - 1).contains("id=101"));
		assertFalse(hasBadge(grid, 0));
		// Three unclicked items minus the one just tapped leave a count of 2; the "_1_" field in
		// the saved record marks item 101 clicked.
		assertEquals(2, CacheManager.getNewNum());
		assertTrue(activity.getSharedPreferences("DrariVioCache", 0).getString("click_id_list", "").contains("101_" + MbappComm.currentTime + "_1_"));
		Intent view = shadowOf(screen).getNextStartedActivity();
		// Item 101 has jump type 2, which opens its url with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " " + base + "/app/101", view.getAction() + " " + view.getDataString());

		grid.performItemClick(null, 2, 2);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		Webview page = Robolectric.buildActivity(Webview.class, web).setup().get();
		// The view item's url reaches Webview as the url extra and is what the WebView loads.
		assertEquals(base + "/page/201", shadowOf(page.webView).getLastLoadedUrl());

		final boolean[] changedOnMain = { false };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changedOnMain[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		// Calls updateIcons off the main thread, as the icon download does.
		Thread download = new Thread(screen::updateIcons);
		download.start();
		download.join();
		// Nothing changes until the main looper is idled, which shows the update is posted to the
		// main-thread handler rather than run on the calling thread.
		assertFalse(changedOnMain[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(changedOnMain[0]);
	}

	@Test
	public void jumpTypesThreeAndFourUseTheBrowserAndMarketOnlyWhenInstalled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SSItem item = new SSItem();
		item.setJumpType("3");
		item.setUrl("http://example.com/a");
		MbappComm.onClick(activity, item);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/a", browser.getAction() + " " + browser.getDataString());
		assertNull(browser.getComponent());

		item.setJumpType("4");
		item.setUrl("market://details?id=a");
		item.setMarketPackage("com.example.store");
		MbappComm.onClick(activity, item);
		// With no launchable store the market url opens without a target package; once the store
		// is launchable the intent is pinned to it.
		assertNull(shadowOf(activity).getNextStartedActivity().getPackage());

		StubServer.launchable(activity, "com.example.store");
		MbappComm.onClick(activity, item);
		assertEquals("com.example.store", shadowOf(activity).getNextStartedActivity().getPackage());
	}
}
