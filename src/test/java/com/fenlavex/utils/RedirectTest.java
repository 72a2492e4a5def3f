/*
 * Checks that the house ad, fetched from a local listing server, replaces the interstitial, and
 * follows it through a store tap, a close tap and restarts. The static block picks the listing
 * port before RedirectDownloader loads. start() then runs ListingServer on that same port. Phone
 * records opened URLs and interstitial calls in static fields that add up across every boot in the
 * one test. Later boots show that a clicked package is skipped, and that a stopped listing or an
 * undecodable image leaves no house ad ready.
 */
package com.fenlavex.utils;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.fenlavex.Headless;
import com.fenlavex.cat.Game;
import com.fenlavex.cat.Main;
import com.fenlavex.cat.Rooms;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.listing.ListingServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The house ad from the listing stand-in in place of an interstitial. */
public class RedirectTest {

	/**
	 * Listed in this order with chance 1, so the downloader takes FIRST until it is clicked, then
	 * SECOND.
	 */
	static final String FIRST = "com.example.first", SECOND = "com.example.second";
	static ListingServer server;
	/**
	 * Static because each boot gets a new Phone, so the counts from all boots add up here.
	 */
	static List<String> urls = new ArrayList<>();
	static int interstitials;

	static {
		// RedirectDownloader reads cat.listing once, when its class loads: a free port on this machine.
		try (ServerSocket free = new ServerSocket(0)) {
			// The socket is closed when this block ends, which frees the port for ListingServer to
			// bind in start().
			System.setProperty("cat.listing", "http://127.0.0.1:" + free.getLocalPort() + "/listing");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Records calls instead of printing them, so the test can assert which URLs opened and how
	 * many interstitials ran.
	 */
	static class Phone extends DesktopLauncher {
		@Override
		public void openURL(String url) {
			urls.add(url);
		}

		@Override
		public void showInterstitial() {
			interstitials++;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// The port is read back from LISTING so the server and the downloader use the same
		// address.
		server = ListingServer.start(URI.create(RedirectDownloader.LISTING).getPort(), 1f, FIRST, SECOND);
		Headless.start();
		Rooms.introduced().flush();
	}

	@AfterClass
	public static void stop() {
		server.stop();
		Headless.stop();
	}

	static Main boot() {
		Main main = Headless.boot(new Phone());
		assertTrue(Headless.until(main, () -> main.initializationDone && !main.assetTransition.active()));
		return main;
	}

	@Test
	public void houseAdAfterAnAppOpensStoreOrCloses() throws Exception {
		Main main = boot();
		Game g = main.g;
		RedirectManager r = main.redirectManager;
		assertTrue(Headless.until(main, () -> r.downloader.houseAdT != null));
		assertEquals(FIRST, r.downloader.packageName);

		g.appLoader.loadGame(4);
		assertTrue(Headless.until(main, () -> g.app != null && !g.app.loadingAssets && !g.appTransition.active()));
		g.adTimer = -1;
		g.app.leave();
		// Leaving the app after the house ad is ready brings up the redirect, and no interstitial
		// is counted.
		assertTrue(Headless.until(main, () -> r.active));
		assertNull(g.app);
		assertEquals(0, interstitials);

		// The centre of the 480x800 screen, away from the close circle, opens the market page for
		// FIRST and stores FIRST as true in the "cat" preferences.
		Headless.tap(main, 240, 400);
		assertEquals(List.of("market://details?id=" + FIRST), urls);
		assertTrue(Gdx.app.getPreferences("cat").getBoolean(FIRST));
		assertTrue(Headless.until(main, () -> !r.active));

		g.adTimer = -1;
		g.showInterstitial();
		assertTrue(Headless.until(main, () -> r.active));
		// The centre of the ring that ListingServer draws; closing opens no URL, so urls stays at
		// one entry.
		Headless.tap(main, 436, 762);
		assertTrue(Headless.until(main, () -> !r.active));
		assertEquals(1, urls.size());
		assertEquals(0, interstitials);

		// Restarted, the clicked first entry is skipped.
		main.pause();
		Main second = boot();
		assertTrue(Headless.until(second, () -> second.redirectManager.downloader.houseAdT != null));
		// FIRST is stored as clicked, so the downloader moves on to SECOND.
		assertEquals(SECOND, second.redirectManager.downloader.packageName);

		// With the listing gone, nothing gets ready and the interstitial shows as before.
		second.pause();
		server.stop();
		Main third = boot();
		// The wait and the frames give a fetch time to end, so the negative checks below do not
		// pass only because nothing has run yet.
		Thread.sleep(500);
		Headless.frames(third, 30);
		assertFalse(third.redirectManager.shouldShowRedirect());
		third.g.adTimer = -1;
		third.g.showInterstitial();
		Headless.frames(third, 10);
		assertFalse(third.redirectManager.active);
		// With no redirect ready, the interstitial goes through Phone and the count rises from 0
		// to 1.
		assertEquals(1, interstitials);

		// An image address that answers with bytes that are no image leaves it not ready too.
		third.pause();
		// Rebinds the listing port that server.stop released.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(RedirectDownloader.LISTING).getPort()), 0);
		String listing = "[{\"package\":\"com.example.third\",\"chance\":1,\"image\":\"http://127.0.0.1:"
				+ broken.getAddress().getPort() + "/ad.png\"}]";
		broken.createContext("/listing", x -> answer(x, listing));
		broken.createContext("/ad.png", x -> answer(x, "not an image"));
		broken.start();
		try {
			Main fourth = boot();
			Thread.sleep(500);
			Headless.frames(fourth, 30);
			assertEquals("com.example.third", fourth.redirectManager.downloader.packageName);
			// The listing is read, so the package is set, but the texture stays null.
			assertNull(fourth.redirectManager.downloader.houseAdT);
			assertFalse(fourth.redirectManager.shouldShowRedirect());
		} finally {
			// Stopping here frees the port even when an assertion fails.
			broken.stop(0);
		}
	}

	/**
	 * Sends a 200 with the exact byte length; closing the body stream ends the exchange.
	 */
	static void answer(HttpExchange x, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, bytes.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(bytes);
		}
	}
}
