/*
 * Runs the main screen's update check and the get-coins screen's reward wall against a local
 * MakerServer. Most tests start that server and set its port as the JVM's HTTP proxy, so the app's
 * plain HTTP requests reach it, and maker.arrPath records the paths asked for. setUp saves the
 * proxy properties and the threads already alive, and tearDown puts the properties back and stops
 * the server. settle waits for the library threads the test started to end, then runs one frame,
 * so each assertion sees the answer already delivered. Tests change the server's public fields
 * between launches to vary its answer.
 */
package com.jaldenor.unblockmycar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.solrelin.reward.RewardActivity;

import com.jaldenor.unblockmycar.ChuCheKuApp;
import com.jaldenor.unblockmycar.TestUtil;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.MakerServer;

/**
 * The update check (CheckVersion, started by the main screen) and the reward wall (GetCoinActivity)
 * against the stand-in of the maker's servers, reached as the JVM's HTTP proxy on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerServerJobsTest {
	/**
	 * The maker's title, which the tests find as a dialog's message or title.
	 */
	private static final String TITLE = "Version 13 is out";
	/**
	 * The link the maker sends, which the tests expect as the data of the intent each button or
	 * page click starts.
	 */
	private static final String LINK = "market://details?id=com.jaldenor.unblockmycar";

	/**
	 * Proxy properties as they were before the test; null means they were unset.
	 */
	private String sProxyHost;
	private String sProxyPort;
	private MakerServer maker;
	private WebView web;
	/**
	 * Threads alive before the test, so settle waits only for threads this test started.
	 */
	private Set<Thread> setOld;

	@Before
	public void setUp() {
		// With the choreographer paused, frame callbacks run only when the main looper's clock is
		// advanced, as idleFor does.
		ShadowChoreographer.setPaused(true);
		setOld = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		sProxyHost = System.getProperty("http.proxyHost");
		sProxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void tearDown() {
		restore("http.proxyHost", sProxyHost);
		restore("http.proxyPort", sProxyPort);
		if (maker != null) {
			maker.stop();
		}
	}

	/**
	 * A null value means the property was unset, so it is cleared; System.setProperty would throw
	 * on a null value.
	 */
	private static void restore(String sKey, String sValue) {
		if (sValue == null) {
			System.clearProperty(sKey);
		} else {
			System.setProperty(sKey, sValue);
		}
	}

	/**
	 * Both properties are strings, hence the port joined to an empty string.
	 */
	private static void proxy(int iPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + iPort);
	}

	private void startMaker(int iLatest, int iMinimum, int iStatus) throws Exception {
		maker = new MakerServer(iLatest, iMinimum, TITLE, LINK, iStatus);
		// start returns the port the server listens on, and the proxy is pointed at that port.
		proxy(maker.start(0));
	}

	/** Runs the main looper until the library's threads (version check, fetch) this test started end. */
	private void settle() {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean holds() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// This tests the class of the Thread object itself. A thread of class
					// java.lang.Thread running library code is not matched and not waited for.
					if (thread.getClass().getName().startsWith("cn.solrelin") && !setOld.contains(thread)) {
						return false;
					}
				}
				return true;
			}
		});
		// Once the threads are done, one 16 ms step runs what they posted to the main thread, such
		// as showing a dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Starts the main screen as the app does; its update check has answered when this returns. */
	private ChuCheKuActivity startMain() {
		ChuCheKuActivity activity = ChuCheKuActivityTest.start();
		settle();
		return activity;
	}

	@Test
	public void updateCheckShowsTheUpdateByVersionCode() throws Exception {
		// Latest 13 is above the app's versionCode 12, and minimum 1 is below it, so a cancellable
		// update dialog is expected.
		startMaker(13, 1, 0);
		ChuCheKuActivity activity = startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(TITLE, shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		// The positive button starts an ACTION_VIEW intent on LINK.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(LINK), intent.getData());

		// The app's versionCode 12 is the latest: no dialog.
		maker.iLatest = 12;
		startMain();
		// The same dialog object is still the latest, so the second launch showed none. Two
		// recorded paths mean each launch made one request.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, maker.arrPath.size());

		// Below the minimum: the update can't be cancelled.
		maker.iLatest = 14;
		maker.iMinimum = 13;
		startMain();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void updateCheckShowsPromotionWarningAndRatePrompt() throws Exception {
		// The app's versionCode 12 is the latest; the maker answers with a promotion shown as a
		// dialog (display 2): its button opens the promotion's link.
		startMaker(12, 1, 2);
		ChuCheKuActivity activity = startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TITLE, shadowOf(dialog).getTitle().toString());
		// The promotion dialog's custom view is a single Button.
		Button btnPromotion = (Button) shadowOf(dialog).getView();
		assertEquals("More games", btnPromotion.getText().toString());
		btnPromotion.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());

		// Warning: Download opens the link and Exit leaves; both finish the screen.
		maker.iStatus = 3;
		activity = startMain();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Download", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());
		// A fresh launch is needed because the first screen is already finishing.
		activity = startMain();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		// Rate prompt: a dialog that may be cancelled, whose Yes opens the link.
		maker.iStatus = 5;
		activity = startMain();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).isCancelable());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());
	}

	/** Keeps the last web view that was given a page's data: the update check's promotion page. */
	@Implements(WebView.class)
	public static class ShadowPromotionWebView extends ShadowWebView {
		/**
		 * Set by each loadDataWithBaseURL, so after startMain it holds the promotion page's
		 * shadow, through which the test reaches the page's WebViewClient.
		 */
		static ShadowWebView last;

		@Override
		@Implementation
		protected void loadDataWithBaseURL(String sBase, String sData, String sMime, String sEncoding, String sHistory) {
			// super keeps the shadow's record of the loaded data before the shadow is kept.
			super.loadDataWithBaseURL(sBase, sData, sMime, sEncoding, sHistory);
			last = this;
		}
	}

	@Test
	@Config(shadows = ShadowPromotionWebView.class)
	public void promotionPageOpensItsLinkReportsTheClickAndCloses() throws Exception {
		startMaker(12, 1, 2);
		// With iDisplay 8 the promotion comes as a web page added to the screen, not the dialog
		// seen with the default display.
		maker.iDisplay = 8;
		ChuCheKuActivity activity = startMain();
		WebViewClient client = ShadowPromotionWebView.last.getWebViewClient();
		// The shadow WebView loads nothing, so the page's finish is signalled by hand; only then
		// does the page become visible.
		client.onPageFinished(null, "about:blank");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The promotion page is the last child added to the content view.
		WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, page.getVisibility());

		// Its link opens the promotion; the click goes to the store report, which is answered only
		// once the main thread is free again.
		final ServerSocket store = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		proxy(store.getLocalPort());
		final CountDownLatch returned = new CountDownLatch(1);
		final StringBuilder sReport = new StringBuilder();
		// The thread reads the request line, then waits up to 5 s for the latch. If onPageStarted
		// sent the report on the calling thread and waited for the reply, the latch would not open
		// in time and " before" would be recorded.
		Thread server = new Thread(() -> {
			try (Socket socket = store.accept()) {
				sReport.append(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
				sReport.append(returned.await(5, TimeUnit.SECONDS) ? " after" : " before");
				socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (Exception e) {
				sReport.append(e);
			}
		});
		server.start();
		client.onPageStarted(null, "http://stats.sdkhost.example/direct/sdk/version/promotion/", null);
		returned.countDown();
		// join makes sure the request line and the result are written before they are checked.
		server.join();
		store.close();
		// Through a proxy the request line carries the full URL, which is why it starts with GET
		// http.
		assertEquals("GET http://stats.sdkhost.example/store/more-games HTTP/1.1 after", sReport.toString());
		assertEquals(Uri.parse(LINK), shadowOf(activity).getNextStartedActivity().getData());

		// Close: the page goes.
		client.onPageStarted(null, "http://stats.sdkhost.example/close/sdk/version/promotion/", null);
		// 100 ms lets the posted close hide the page and destroy it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, page.getVisibility());
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	private static void click(AlertDialog dialog, int iWhich) {
		dialog.getButton(iWhich).performClick();
		// 100 ms lets the button's posted work run, such as dismissing the dialog or starting an
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Calls the bridge as the page does: off the main thread. */
	private static void fromPage(Runnable call) throws InterruptedException {
		Thread page = new Thread(call);
		page.start();
		// join waits only for the call itself; work it hands to other threads still needs settle.
		page.join();
	}

	/** Starts the get-coins screen; returns its wall's page bridge, the object the page calls. */
	private RewardActivity startGetCoin() {
		// setup runs create, start and resume. The wall's WebView is the content view's first
		// child, and the bridge is the object registered on it under the name "reward".
		GetCoinActivity activity = Robolectric.buildActivity(GetCoinActivity.class).setup().get();
		web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (RewardActivity) shadowOf(web).getJavascriptInterface("reward");
	}

	@Test
	public void getCoinsLoadsTheWallAndFetchAddsTheReward() throws Exception {
		startMaker(13, 1, 0);
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		int iHelp = app.iHelp;
		RewardActivity bridge = startGetCoin();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://reward.vendor.example/list/"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog stays up until the page reports it has finished.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(loading.isShowing());

		fromPage(() -> bridge.fetch("offer1"));
		settle();
		assertFalse(loading.isShowing());
		assertEquals(iHelp + MakerServer.COINS, app.iHelp);
		// The new coin count is also saved under "help" in the chucheku.scr preferences.
		assertEquals(app.iHelp, app.getSharedPreferences("chucheku.scr", 0).getInt("help", 0));
		assertEquals("You got 5 coins.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void claimingAgainWaitsThirtyMinutesThenTheServerRefuses() throws Exception {
		startMaker(13, 1, 0);
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		RewardActivity bridge = startGetCoin();
		// The first claim is made on the test thread, so its stored time exists before it is aged
		// below.
		bridge.fetch("offer1");
		settle();
		int iHelp = app.iHelp;
		int iRequests = maker.arrPath.size();

		// The screen keeps each claim's time (wall clock) under the offer's name: one minute ago.
		SharedPreferences pref = bridge.getSharedPreferences("reward", 0);
		long lClaimed = pref.getLong("offer1", 0);
		// Subtracting 60 * 1000 = 60000 ms dates the claim one minute back, inside the 30-minute
		// window. The second claim is refused without a request, so arrPath keeps the same size.
		pref.edit().putLong("offer1", lClaimed - 60 * 1000).commit();
		fromPage(() -> bridge.fetch("offer1"));
		settle();
		assertEquals("You can only claim one reward every 30 minutes, please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(iRequests, maker.arrPath.size());

		// 31 * 60 * 1000 = 1860000 ms is more than 30 minutes (1800000 ms), so the local check
		// passes. The server then refuses the repeated offer and no coins are added.
		pref.edit().putLong("offer1", lClaimed - 31 * 60 * 1000).commit();
		bridge.fetch("offer1");
		settle();
		assertEquals("You have already claimed this reward.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(iHelp, app.iHelp);
	}

	@Test
	public void fetchOutAndDownLoadOutReportToTheServer() throws Exception {
		startMaker(13, 1, 0);
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.other.game";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Installing com.other.game makes it count as installed, the final 1 in the reported path.
		shadowOf(app.getPackageManager()).installPackage(info);
		int iHelp = app.iHelp;
		RewardActivity bridge = startGetCoin();

		// fetchOut: installed (1) through the fetch channel (2), then the claim itself.
		fromPage(() -> bridge.fetchOut("offer2", "com.other.game"));
		settle();
		// The status report is the second-to-last request and the reward claim the last one.
		String sOut = maker.arrPath.get(maker.arrPath.size() - 2);
		assertTrue(sOut, sOut.startsWith("/outstatus/") && sOut.endsWith("/offer2/com.other.game/2/1"));
		assertTrue(maker.arrPath.get(maker.arrPath.size() - 1).startsWith("/reward/"));
		assertEquals(iHelp + MakerServer.COINS, app.iHelp);

		// downLoadOut: not installed (0) through the download channel (1); opens the download.
		fromPage(() -> bridge.downLoadOut("market://details?id=com.new.game", "offer3", "com.new.game"));
		// The download intent is checked before settle: the bridge call starts it directly, while
		// the report still goes out on another thread.
		assertEquals(Uri.parse("market://details?id=com.new.game"), shadowOf(bridge).getNextStartedActivity().getData());
		settle();
		assertTrue(maker.arrPath.get(maker.arrPath.size() - 1).endsWith("/offer3/com.new.game/1/0"));
	}

	@Test
	public void noServerReachableNeitherScreenCrashes() throws Exception {
		// Binding a loopback port and closing it at once leaves a port that refuses connections,
		// so every request through the proxy fails.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		proxy(socket.getLocalPort());
		socket.close();
		ChuCheKuApp app = (ChuCheKuApp) RuntimeEnvironment.getApplication();
		ChuCheKuActivity activity = startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());

		int iHelp = app.iHelp;
		RewardActivity bridge = startGetCoin();
		Dialog loading = ShadowDialog.getLatestDialog();
		// A connect error is signalled by hand; the wall then loads its own error page with the
		// message.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Unable to connect to the Internet"));
		bridge.fetch("offer1");
		settle();
		assertEquals(iHelp, app.iHelp);
		// No new dialog appeared and the loading dialog is hidden, so the failed fetch leaves the
		// screen running without coins.
		assertSame(loading, ShadowDialog.getLatestDialog());
		assertFalse(loading.isShowing());
		assertFalse(bridge.isFinishing());
	}
}
