/*
 * Tests what init leaves behind and how the SDK falls back. After a normal init it checks the
 * list, the per-item cache records, the new count, config, the overlay fields and the initsdk
 * report. When the server is unreachable or answers malformed XML, the list saved in preferences
 * is parsed again. Other tests drive CacheManager with hand-written records to cover click state,
 * version resets, expiry and image deletion. The rest cover HViewMsg's update rule, market
 * redirection and stats without a server url.
 */
package com.drarivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	Activity activity;
	String base;

	@Before
	public void setUp() throws Exception {
		base = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	SharedPreferences sp(String name) {
		return activity.getSharedPreferences(name, 0);
	}

	@Test
	public void initLoadsListCacheConfigStatsAndOverlay() {
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk", "inithview");

		List<SSItem> list = MbappSS.getInstance().getSLList();
		assertEquals(3, list.size());
		SSItem app = list.get(0);
		// Joins the first item's fields so a mismatch shows them all: id 101, type app, version 3,
		// its package, jump type 2 and its url.
		assertEquals("101|app|Note Pad|3|com.example.notepad|2|" + base + "/app/101",
				app.getId() + "|" + app.getType() + "|" + app.getName() + "|" + app.getAppVersion() + "|"
						+ app.getPackageName() + "|" + app.getJumpType() + "|" + app.getUrl());
		// The picture name is the MD5 of the icon url, as ParseSSListXML sets it.
		assertEquals(MbappComm.getMD5(base + "/icon/101.png"), app.getPicName());
		assertEquals("view", list.get(2).getType());
		// The raw answer is saved under smartlist in the DrariVio preferences, which the fallback
		// tests parse again.
		assertTrue(sp("DrariVio").getString("smartlist", "").contains("Note Pad"));

		String cache = sp("DrariVioCache").getString("click_id_list", "");
		for (SSItem item : list) {
			// Each record is id_time_clicked_version_picname, written with clicked 0 on a first
			// load.
			assertTrue(cache.contains(item.getId() + "_" + MbappComm.currentTime + "_0_" + item.getAppVersion() + "_" + item.getPicName()));
		}
		// None of the three items has been clicked, so the new count equals the list size.
		assertEquals(3, CacheManager.getNewNum());

		assertEquals(base + "/rate", CellsMsg.getConfig(activity, "rate_url", "none"));
		// Keys absent from the config answer return the caller's default.
		assertEquals("none", CellsMsg.getConfig(activity, "other", "none"));

		assertEquals("1|301|yes|no", HViewMsg.getHViewMsg(activity, "flag", "") + "|" + HViewMsg.getHViewMsg(activity, "idlist", "")
				+ "|" + HViewMsg.getHViewMsg(activity, "isShow", "") + "|" + HViewMsg.getHViewMsg(activity, "isUsed", ""));
		assertTrue(HViewMsg.getHViewMsg(activity, "hview", "").contains("id=\"301\""));
		// The initsdk report carries the HTTP status and the uid passed to init.
		assertTrue(StubServer.reports.stream().anyMatch(l -> l.contains("type=initsdk") && l.contains("code=200") && l.contains("uid=unit")));
	}

	@Test
	public void secondInitWithServerDownShowsSavedList() {
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk", "inithview");
		List<SSItem> first = MbappSS.getInstance().getSLList();

		// Points the SDK at a loopback port with nothing listening, so the second fetch fails.
		System.setProperty("drarivio.server", "http://127.0.0.1:1");
		StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk");

		// A new list object with the same three items shows that the saved answer was parsed
		// again, rather than the old list kept.
		assertNotSame(first, MbappSS.getInstance().getSLList());
		assertEquals(3, MbappSS.getInstance().getSLList().size());
		// A failed fetch is reported with code 0.
		assertTrue(StubServer.reports.stream().anyMatch(l -> l.contains("type=initsdk") && l.contains("code=0&")));
	}

	@Test
	public void malformedAnswerFallsBackToSavedList() throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", ex -> {
			// A truncated document, so parsing fails partway through.
			byte[] b = "<ret><a id=".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		// A saved answer with one item, which must survive the bad fetch unchanged.
		String saved = "<ret tj=\"" + base + "/tj\"><a id=\"7\" name=\"Kept\" jump=\"2\" url=\"u\"/></ret>";
		sp("DrariVio").edit().putString("smartlist", saved).commit();
		try {
			System.setProperty("drarivio.server", "http://127.0.0.1:" + bad.getAddress().getPort());
			StubServer.reportsAfter(() -> DrariVio.init(activity, "unit"), "initsdk");
		} finally {
			bad.stop(0);
		}
		assertEquals("Kept", MbappSS.getInstance().getSLList().get(0).getName());
		assertEquals(1, MbappSS.getInstance().getSLList().size());
		// The malformed answer did not overwrite the saved one.
		assertEquals(saved, sp("DrariVio").getString("smartlist", ""));
	}

	/**
	 * Builds a cache record with the same four fields ParseSSListXML sets.
	 */
	static CacheItem item(String id, String usedtime, String version, String picName) {
		CacheItem item = new CacheItem();
		item.setId(id);
		item.setUsedtime(usedtime);
		item.setVersion(version);
		item.setPicName(picName);
		return item;
	}

	@Test
	public void cacheRecordsVersionResetAndExpiry() throws Exception {
		// Records are separated by | and fields by _. Item 1 is clicked at version 2. A later
		// record for item 2 marks it clicked despite the earlier 0. The short entry for 9 is not
		// treated as clicked.
		sp("DrariVioCache").edit().putString("click_id_list", "1_1000_1_2_p1|2_1000_0_1_p2|9_1_1|2_1000_1_1_p2").commit();
		CacheManager.loadCache(activity);
		assertTrue(CacheManager.isCacheClick("1"));
		assertTrue(CacheManager.isCacheClick("2"));
		assertFalse(CacheManager.isCacheClick("9"));

		// The same version keeps item 1 clicked; a new version for item 2 resets its click.
		CacheManager.addCacheItem("1", item("1", "2000", "2", "p1"));
		CacheManager.addCacheItem("2", item("2", "2000", "3", "p2"));
		assertTrue(CacheManager.isCacheClick("1"));
		assertFalse(CacheManager.isCacheClick("2"));

		CacheManager.addCacheItem("3", item("3", "1000", "1", "p3"));
		// With time 2600 and cache 1000, item 3, last used at 1000, falls outside the window,
		// while items refreshed at 2000 stay inside it.
		MbappComm.currentTime = "2600";
		MbappComm.cacheTime = "1000";
		CacheManager.updateCache(activity);
		assertTrue(CacheManager.isExpireImage("p3"));
		assertFalse(CacheManager.isExpireImage("p1"));
		// Expired records are dropped from the saved list.
		assertFalse(sp("DrariVioCache").getString("click_id_list", "").contains("3_1000"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MbappSL.getInstance().init(activity);
		// Images are cached by picture name in the mbstph directory on external storage;
		// clearImageCache deletes only the expired names.
		File dir = new File(Environment.getExternalStorageDirectory(), "mbstph");
		dir.mkdirs();
		File expired = new File(dir, "p3");
		File kept = new File(dir, "p1");
		assertTrue(expired.createNewFile() && kept.createNewFile());
		MbappSL.getInstance().clearImageCache();
		assertFalse(expired.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void overlayUpdatesOnlyForNewIdOrVersion() {
		// With no stored overlay, any item counts as new.
		HViewMsg.loadMsgData(activity);
		HViewItem item = new HViewItem();
		item.setId("5");
		item.setVersion("1");
		assertTrue(HViewMsg.isUpdateCache(item));

		HViewMsg.setHViewMsg(activity, "hview", "<ret><a id=\"5\" vs=\"1\" jump=\"2\"/></ret>");
		HViewMsg.loadMsgData(activity);
		// null never asks for an update.
		assertFalse(HViewMsg.isUpdateCache(null));
		assertFalse(HViewMsg.isUpdateCache(item));
		// A changed version or a different id asks for an update, while the same id and version
		// does not.
		item.setVersion("2");
		assertTrue(HViewMsg.isUpdateCache(item));
		item.setId("6");
		item.setVersion("1");
		assertTrue(HViewMsg.isUpdateCache(item));
	}

	@Test
	public void marketElementJumpsToTheMarketOnlyWhenItIsInstalled() {
		String xml = "<ret><a id=\"1\" jump=\"2\" package=\"x\" url=\"u\"><m url=\"market://details?id=x\" market=\"store\" p=\"com.example.store\"/></a></ret>";
		// The store can handle the market url but is not yet launchable, so the item keeps jump 2
		// and url u.
		StubServer.resolve(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")), "com.example.store");
		MbappSS.getInstance().renderList(activity, xml);
		assertEquals("2|u|", jump(MbappSS.getInstance().getSLList().get(0)));

		StubServer.launchable(activity, "com.example.store");
		MbappSS.getInstance().renderList(activity, xml);
		assertEquals("4|market://details?id=x|com.example.store", jump(MbappSS.getInstance().getSLList().get(0)));
	}

	static String jump(SSItem item) {
		return item.getJumpType() + "|" + item.getUrl() + "|" + item.getMarketPackage();
	}

	@Test
	public void statsNeedTheServersUrlAndEmptyConfigGivesDefault() {
		Map<String, String> params = new HashMap<String, String>();
		// Without a tj url from the server, neither report adds anything to the map.
		MbappComm.reportTj(activity, params);
		HViewMsg.reportTj(activity, params);
		assertTrue(params.isEmpty());

		// An empty config value is read back as the default.
		MbappSS.getInstance().renderList(activity, "<ret><c key=\"k\" value=\"\"/></ret>");
		assertEquals("d", CellsMsg.getConfig(activity, "k", "d"));
	}
}
