/*
 * Stand-in for the maker's servers, which can't be had: the version check host that CheckVersion
 * asks (URL_CHECK) and the reward wall host of RewardActivity (URL_LOAD, URL_FETCH, URL_FETCH_OUT,
 * URL_DOWNLOAD_OUT). JDK only. The app reaches it as its HTTP proxy: start the app's JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 *     java stubs/standin/MakerServer.java [port [latest [minimum [title [link [status]]]]]]
 *
 * Each setting left out comes from the system property maker.port, maker.latest, maker.minimum,
 * maker.title, maker.link or maker.status, else its default (8080, 13, 1, an English title, a
 * market link, 0).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MakerServer {
	/** Coins each offer of the wall gives on its first claim by a device. */
	public static final int COINS = 5;

	/** Version codes: below iLatest an update (status 1), below iMinimum a forced one (4). */
	public int iLatest;
	public int iMinimum;
	public String sTitle;
	public String sLink;
	/** The maker's answer to an app whose version is current: 0 none, 2 promotion, 3 warning, 5 rate prompt. */
	public int iStatus;
	/** How the promotion shows: 2 a dialog, else a web page (8: at its x, y, filling the rest). */
	public int iDisplay = 2;
	/** Paths of the requests received, in order. */
	public final List<String> arrPath = Collections.synchronizedList(new ArrayList<String>());

	private final Set<String> setClaimed = Collections.synchronizedSet(new HashSet<String>());
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		MakerServer maker = new MakerServer(Integer.parseInt(arg(args, 1, "maker.latest", "13")),
				Integer.parseInt(arg(args, 2, "maker.minimum", "1")),
				arg(args, 3, "maker.title", "A new version of Unblock My Car is out."),
				arg(args, 4, "maker.link", "market://details?id=com.jaldenor.unblockmycar"),
				Integer.parseInt(arg(args, 5, "maker.status", "0")));
		int iPort = maker.start(Integer.parseInt(arg(args, 0, "maker.port", "8080")));
		System.out.println("maker's servers stand-in on 127.0.0.1:" + iPort);
	}

	private static String arg(String[] args, int i, String sProperty, String sDefault) {
		return args.length > i ? args[i] : System.getProperty(sProperty, sDefault);
	}

	public MakerServer(int latest, int minimum, String title, String link, int status) {
		iLatest = latest;
		iMinimum = minimum;
		sTitle = title;
		sLink = link;
		iStatus = status;
	}

	/** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String sPath = exchange.getRequestURI().getPath();
		arrPath.add(sPath);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String[] arrPart = sPath.split("/");
		String sType = "text/xml";
		String sBody;
		if (sPath.startsWith("/ver/")) {
			// ver[/debug]/phone/key/versionCode/language/package/mac/sdk
			sBody = version(Integer.parseInt(arrPart[arrPart.length - 5]));
		} else if (sPath.startsWith("/reward/")) {
			// reward/device/key/offer/package/versionCode/sdk/language
			sBody = reward(arrPart[2] + "/" + arrPart[4]);
		} else if (sPath.startsWith("/list/")) {
			sType = "text/html";
			StringBuilder sb = new StringBuilder("<html><body><h3>Free coins</h3>");
			for (int i = 1; i <= 3; i++) {
				sb.append("<p><a href=\"javascript:reward.fetch('offer" + i + "')\">Offer " + i + ": "
						+ COINS + " coins</a></p>");
			}
			sBody = sb.append("</body></html>").toString();
		} else {
			// outstatus/device/offer/package/{1 download, 2 fetch}/{0 not installed, 1 installed},
			// or store/... (a click on a promotion page)
			sType = "text/plain";
			sBody = "OK";
		}
		byte[] arrByte = sBody.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", sType + "; charset=utf-8");
		exchange.sendResponseHeaders(200, arrByte.length);
		OutputStream out = exchange.getResponseBody();
		out.write(arrByte);
		out.close();
	}

	private String version(int iVersion) {
		int iAnswer = iVersion < iMinimum ? 4 : iVersion < iLatest ? 1 : iStatus;
		return "<rss><channel><status>" + iAnswer + "</status><display>" + iDisplay + "</display><title>" + xml(sTitle)
				+ "</title><link>" + xml(sLink) + "</link><item><title>More games</title>"
				+ "<description>&lt;p&gt;More games&lt;/p&gt;</description><link>" + xml(sLink)
				+ "</link><store>http://stats.sdkhost.example/store/more-games</store><width>300</width><height>50</height><x>0</x><y>0</y></item>"
				+ "</channel></rss>";
	}

	private String reward(String sClaim) {
		if (setClaimed.add(sClaim)) {
			return "<rss><channel><status>1</status><title>You got " + COINS + " coins.</title><item><count>"
					+ COINS + "</count></item></channel></rss>";
		}
		return "<rss><channel><status>0</status><title>You have already claimed this reward.</title>"
				+ "</channel></rss>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
