/*
 * Stand-in for the maker's cross-promotion listing server (not to be had): serves on 127.0.0.1 the
 * listing that utils/RedirectDownloader reads and a plain placeholder image for the house ad.
 * GET /listing: a JSON array of {"package", "chance" (0..1), "image" (address)}; GET /ad.png: a 480x800
 * PNG, one solid colour with a ring where RedirectManager's close circle is.
 * Run: java -cp <classes> com.fenlavex.listing.ListingServer PORT [CHANCE]; tests: start(0, ...), stop().
 */
package com.fenlavex.listing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ListingServer {
	public static final String PACKAGE = "com.fenlavex.otherapp";
	private final HttpServer server;

	private ListingServer(HttpServer server) {
		this.server = server;
	}

	/** Port 0 takes a free port; see port(). */
	public static ListingServer start(int port, float chance, String... packages) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String image = "http://127.0.0.1:" + s.getAddress().getPort() + "/ad.png";
		StringBuilder listing = new StringBuilder("[");
		for (String p : packages)
			listing.append(listing.length() > 1 ? "," : "").append("{\"package\":\"").append(p)
					.append("\",\"chance\":").append(chance).append(",\"image\":\"").append(image).append("\"}");
		byte[] json = listing.append("]").toString().getBytes(StandardCharsets.UTF_8), png = image();
		s.createContext("/listing", x -> send(x, "application/json", json));
		s.createContext("/ad.png", x -> send(x, "image/png", png));
		s.start();
		return new ListingServer(s);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for -Dcat.listing. */
	public String listingAddress() {
		return "http://127.0.0.1:" + port() + "/listing";
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange x, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static byte[] image() throws IOException {
		BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x3a7bd5));
		g.fillRect(0, 0, 480, 800);
		// Close circle at (436, 762) r 45 in the game's y-up layout.
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(6));
		g.drawOval(436 - 45, 800 - 762 - 45, 90, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ListingServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Float.parseFloat(args[1]) : 1, PACKAGE);
		System.out.println("Listing at " + s.listingAddress());
	}
}
