/*
 * Launches the ad server in a child JVM once per test JVM, on a free loopback port, and sets the
 * drarivio.server system property so the SDK under test posts to it. After the startup banner, a
 * daemon thread copies every line the child prints into reports, and count and reportsAfter search
 * those lines for stats types. await polls a condition while draining the Robolectric main looper,
 * so work posted to the main thread runs between checks. resolve and launchable register fake
 * activities with Robolectric's package manager.
 */
package com.drarivio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts stubs/AdServer.java once, as the README does, points the SDK at it and keeps the stats lines it prints; and test helpers. */
class StubServer {
	/**
	 * The reader thread appends while test threads iterate in count, and a CopyOnWriteArrayList
	 * iterates over a snapshot, so it never throws ConcurrentModificationException.
	 */
	static final List<String> reports = new CopyOnWriteArrayList<String>();
	static String base;

	/**
	 * Synchronized so that concurrent first calls start only one process; later calls only set the
	 * system property again and return the same base.
	 */
	static synchronized String start() throws Exception {
		if (base == null) {
			int port;
			// Binding port 0 lets the OS pick a free port, and the socket is closed before the
			// child starts so that the child can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
					String.valueOf(port)).redirectErrorStream(true).start();
			// Destroys the child when the test JVM exits, since nothing else stops it.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Blocks until the child's first line; stderr is merged into stdout, so a startup
			// error from the child shows up here and fails the test.
			String first = out.readLine();
			if (first == null || !first.startsWith("AdServer on")) {
				fail("stub did not start: " + first);
			}
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						reports.add(line);
					}
				} catch (Exception ignored) {
				}
			});
			// A daemon thread, so the still-running reader never keeps the test JVM alive.
			reader.setDaemon(true);
			reader.start();
			base = "http://127.0.0.1:" + port;
		}
		System.setProperty("drarivio.server", base);
		return base;
	}

	static int count(String text) {
		int n = 0;
		for (String line : reports) {
			if (line.contains(text)) {
				n++;
			}
		}
		return n;
	}

	/** Runs the action, then waits until the stub has received one more report of each given type. */
	static void reportsAfter(Runnable action, String... types) {
		// Counts are taken before the action so that older lines don't satisfy the wait: two
		// earlier "type=click" lines give before 2, and the wait ends at the third.
		final int[] before = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			before[i] = count("type=" + types[i]);
		}
		action.run();
		await(() -> {
			for (int i = 0; i < types.length; i++) {
				if (count("type=" + types[i]) <= before[i]) {
					return false;
				}
			}
			return true;
		});
	}

	/** Lets the package manager resolve the intent to an activity of the package. */
	static void resolve(Context context, Intent intent, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** Makes the package look installed to getLaunchIntentForPackage. */
	static void launchable(Context context, String pkg) {
		resolve(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), pkg);
	}

	/** Waits for the condition, running the main looper's messages meanwhile. */
	static void await(BooleanSupplier condition) {
		// Gives up after 20 seconds; fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs queued main-looper tasks so that callbacks posted there can go on to send their
			// reports.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Drains any work posted while the last check ran, so the caller sees a settled main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
