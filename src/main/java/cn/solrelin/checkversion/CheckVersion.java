/*
 * Asks a remote server whether the host app has an update or a promotion, then shows the answer
 * inside the calling Activity. Check starts a background thread that builds a query URL from
 * device identifiers, app key, version code, language and package name. loadData then downloads
 * and SAX-parses the XML reply into updateItem and promotionItem, and posts MSG_SHOW_DIALOG to
 * mHandler. On the handler's thread the returned status picks either a dialog or a WebView
 * promotion. The WebView client catches two fixed URLs to close or follow the promotion, and
 * closing posts MSG_DISMISS_DIALOG. The handler and listeners cast mContext to Activity, so the
 * Context passed in must be one.
 */
package cn.solrelin.checkversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.solrelin.checkversion.item.PromotionItem;
import cn.solrelin.checkversion.item.UpdateItem;
import cn.solrelin.checkversion.util.RssKeywordParser;
import cn.solrelin.checkversion.util.VerLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CheckVersion {

	private final static int MSG_SHOW_DIALOG = 1000;
	private final static int MSG_DISMISS_DIALOG = 1001;
	private final static int ANIM_DURATION = 500;

	public final static String SDK_VERSION = "3.5";

	/**
	 * Check fills the eight placeholders in this order: debug path segment, phone UUID, app key,
	 * version code, language, package name, MAC address and SDK_VERSION. The first two have no
	 * separator between them, so sDebug ("/" or "/debug/") supplies the slashes.
	 */
	private final static String URL_CHECK = "http://stats.sdkhost.example/ver%s%s/%s/%d/%s/%s/%s/%s";

	/**
	 * mWebClient compares page URLs with these two by exact string equality, so any extra query or
	 * changed path will not match.
	 */
	private final static String INTERCEPT_URL_CLOSE = "http://stats.sdkhost.example/close/sdk/version/promotion/";
	private final static String INTERCEPT_URL_DIRECT = "http://stats.sdkhost.example/direct/sdk/version/promotion/";

	/**
	 * Set only for the display-2 promotion dialog, so that mClick can cancel it before opening the
	 * link.
	 */
	private AlertDialog dialog = null;

	/**
	 * Created only for status 2 with a display other than 2, and null until then; mAnimListener
	 * and clearPromotion both check for null.
	 */
	private WebView web;

	private Context mContext;
	private UpdateItem updateItem;
	private PromotionItem promotionItem;
	private String sKey;
	private String sDebug;
	/**
	 * Converts the dp sizes and offsets in promotionItem to pixels; for example, a width of 300 at
	 * density 2.0 gives 600 px.
	 */
	private float fDensity;
	/**
	 * Copied from updateItem for status 2 and left at 0 otherwise; it selects both the entry
	 * layout and animation and the dismiss animation.
	 */
	private int iDisplay;
	/**
	 * Assigned on the check thread before loadData runs, so it is set by the time MSG_SHOW_DIALOG
	 * is handled.
	 */
	private String sLanguage;

	/**
	 * The positive button of showDialog opens the update link and leaves the Activity running.
	 */
	private DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			VerLog.v(sDebug, "click link=" + updateItem.getLink());
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse(updateItem.getLink()));
			mContext.startActivity(marketLaunch);
		}
	};

	/**
	 * Both buttons finish the Activity, so the app cannot be used past the status-3 dialog; the
	 * positive button opens the link first.
	 */
	private DialogInterface.OnClickListener mWarnClick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				VerLog.v(sDebug, "click link=" + updateItem.getLink());
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse(updateItem.getLink()));
				mContext.startActivity(marketLaunch);

				((Activity) mContext).finish();
			} else if (which == AlertDialog.BUTTON_NEGATIVE) {
				dialog.cancel();
				((Activity) mContext).finish();
			}
		}
	};

	/**
	 * A Handler built with no Looper binds to the thread that constructs CheckVersion, so the
	 * constructor must run on the main thread for the dialog and view work here.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_DIALOG) {
				// loadData posts this message even after a failed download or parse, which leaves
				// updateItem null on the first run.
				if (updateItem == null) {
					VerLog.v("get version info failed!!");
				} else {

					int iStatus = updateItem.getStatus();

					// Status 0 shows nothing, 1 and 5 show a cancelable dialog, 4 shows one that
					// cannot be cancelled, 3 shows the exit-only dialog and 2 shows a promotion;
					// any other value is ignored.
					if (iStatus == 0) {
						VerLog.v("无更新");
					} else if (iStatus == 1) {
						showDialog("有更新", true);
					} else if (iStatus == 3) {

						// Nothing is shown while the Activity is finishing, because its window may
						// already be gone.
						if (!((Activity) mContext).isFinishing()) {
							VerLog.v("有侵权");

							String sPositiveText;
							String sNegativeText;

							if (sLanguage.equals("zh")) {
								sPositiveText = "下载";
								sNegativeText = "退出";
							} else {
								sPositiveText = "Download";
								sNegativeText = "Exit";
							}

							AlertDialog.Builder updateDialog = new AlertDialog.Builder(mContext);
							updateDialog.setMessage(Html.fromHtml(updateItem.getTitle()));
							updateDialog.setPositiveButton(sPositiveText, mWarnClick);
							updateDialog.setNegativeButton(sNegativeText, mWarnClick);
							// With cancelable set to false the back key cannot close the dialog,
							// so the user has to press one of the two finishing buttons.
							updateDialog.setCancelable(false).show();
						}

					} else if (iStatus == 4) {
						showDialog("强制更新", false);
					} else if (iStatus == 5) {
						showDialog("提示评论", true);
					} else if (iStatus == 2) {
						iDisplay = updateItem.getDisplay();
						VerLog.v("有更新,推荐形式--- " + iDisplay);

						// Display 2 uses a native dialog with a promotion button; every other
						// value loads HTML into a WebView, which onPageFinished later attaches.
						if (iDisplay == 2) {

							String sNegativeText;

							if (sLanguage.equals("zh")) {
								sNegativeText = "取消";
							} else if (sLanguage.equals("ja")) {
								sNegativeText = "キャンセル";
							} else {
								sNegativeText = "Cancel";
							}

							Button btnPromotion = new Button(mContext);
							btnPromotion.setText(promotionItem.getTitle());
							btnPromotion.setOnClickListener(mClick);

							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
							alert.setTitle(Html.fromHtml(updateItem.getTitle()));
							alert.setView(btnPromotion);
							// A null listener means Cancel only dismisses the dialog.
							alert.setNegativeButton(sNegativeText, null);

							dialog = alert.create();
							
							if (!((Activity) mContext).isFinishing()) {
								dialog.show();
							}
							
						} else {
							String sAdData = promotionItem.getDescription();

							// Built with the application context and not added to the Activity
							// here; onPageFinished attaches it once the page has loaded.
							web = new WebView(mContext.getApplicationContext());
							web.clearCache(true);
							web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
							WebSettings webSettings = web.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setSupportZoom(false);
							// The promotion HTML is loaded inline with an empty base URL, and
							// links the page follows pass through mWebClient.
							web.loadDataWithBaseURL("", sAdData, "text/html", "utf-8", "");
							// A transparent background lets the Activity show through around the
							// page content.
							web.setBackgroundColor(0x00000000);

							VerLog.v(sDebug, "Promotion Data = " + sAdData);
							web.setWebViewClient(mWebClient);
						}
					}
				}
			} else if (msg.what == MSG_DISMISS_DIALOG) {

				Animation animDismiss = null;

				// Dismiss animations mirror the entry ones: 1 shrinks to the centre, 3 slides up
				// out, 4 slides down out, 5 and 6 fade, and 7 slides down while fading; other
				// values get none.
				switch (iDisplay) {
				case 1:
					animDismiss = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
					        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					break;
				case 3:
					animDismiss = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF, -1.0f);
					break;
				case 4:
					animDismiss = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF, 1.0f);
					break;
				case 5:
					animDismiss = new AlphaAnimation(1.f, 0.f);
					break;
				case 6:
					animDismiss = new AlphaAnimation(1.f, 0.f);
					break;
				case 7:
					animDismiss = new AnimationSet(false);
					TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
					        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					        Animation.RELATIVE_TO_SELF, 1.0f);
					AlphaAnimation alpha = new AlphaAnimation(1.f, 0.f);
					((AnimationSet) animDismiss).addAnimation(translate);
					((AnimationSet) animDismiss).addAnimation(alpha);
					break;
				default:
					break;
				}

				if (animDismiss != null) {
					animDismiss.setDuration(ANIM_DURATION);
					animDismiss.setAnimationListener(mAnimListener);
					// Fill-after keeps the view at its final hidden state until onAnimationEnd
					// hides it and destroys it.
					animDismiss.setFillAfter(true);
					web.startAnimation(animDismiss);
				} else {
					// no dismiss animation (display 8): the page goes at once
					mAnimListener.onAnimationEnd(null);
				}
			}
		}
	};

	private WebViewClient mWebClient = new WebViewClient() {

		// Links are caught when loading starts, before the close or direct URL can render in the
		// promotion view.
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.equals(INTERCEPT_URL_CLOSE)) {
				// Dismissal goes through the handler, so the animation starts after this callback
				// returns; stopLoading keeps the close URL from replacing the page.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);

				web.stopLoading();

			} else if (url.equals(INTERCEPT_URL_DIRECT)) {
				web.stopLoading();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The promotion link opens in whatever app handles ACTION_VIEW, and then the store
				// URL is requested separately.
				intent.setData(Uri.parse(promotionItem.getLink()));
				VerLog.v(sDebug, "click link=" + promotionItem.getLink() + "---store rul="
				        + promotionItem.getStore());
				mContext.startActivity(intent);

				// The store report goes over the network, so it is made off the main thread.
				new Thread() {
					public void run() {
						try {
							// Only the response code is checked and the body is never read;
							// malformed URLs and I/O errors are just printed.
							URL aURL = new URL(promotionItem.getStore());
							HttpURLConnection conn;
							conn = (HttpURLConnection) aURL.openConnection();
							conn.connect();

							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								VerLog.v("connec  successfully");
							}
							conn.disconnect();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}

		// Pages that are the two intercept URLs are skipped, so stopping them does not attach the
		// view.
		public void onPageFinished(WebView view, String url) {
			if (!url.equals(INTERCEPT_URL_CLOSE) && !url.equals(INTERCEPT_URL_DIRECT)) {

				if (!((Activity) mContext).isFinishing()) {

					// Sizes come from dp times density, truncated to int; for example, 320 x 50 at
					// density 1.5 gives 480 x 75 px.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					        (int) (promotionItem.getWidth() * fDensity),
					        (int) (promotionItem.getHeight() * fDensity));

					Animation anim = null;

					VerLog.v(sDebug, "Width=" + promotionItem.getWidth() + "----height="
					        + promotionItem.getHeight());

					// Each display value sets the gravity and entry animation: 1 bounces out from
					// the centre, 3 drops in from above, 4 rises from the bottom, 5 and 6 fade in,
					// and 7 slides from half the parent height while fading; 8 and unknown values
					// get no animation.
					switch (iDisplay) {
					case 1:
						params.gravity = Gravity.CENTER;
						anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						        Animation.RELATIVE_TO_SELF, 0.5f);
						anim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
						        android.R.anim.bounce_interpolator));
						break;
					case 3:
						params.gravity = Gravity.CENTER_HORIZONTAL;
						anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
						        Animation.RELATIVE_TO_SELF, 0.0f);
						break;
					case 4:
						params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						        Animation.RELATIVE_TO_SELF, 0.0f);
						break;
					case 5:
						params.gravity = Gravity.CENTER_HORIZONTAL;
						anim = new AlphaAnimation(0.0f, 1.0f);
						break;
					case 6:
						params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						anim = new AlphaAnimation(0.0f, 1.0f);
						break;
					case 7:
						params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						anim = new AnimationSet(false);
						TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
						        Animation.RELATIVE_TO_SELF, 0.0f);
						AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
						((AnimationSet) anim).addAnimation(translate);
						((AnimationSet) anim).addAnimation(alpha);
						break;
					case 8:
						// Display 8 replaces the sized params with fill-parent ones, so
						// promotionItem's width and height are ignored and x and y become pixel
						// margins.
						params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						        FrameLayout.LayoutParams.FILL_PARENT);
						params.leftMargin = (int) (promotionItem.getX() * fDensity);
						params.topMargin = (int) (promotionItem.getY() * fDensity);
						VerLog.v(sDebug, "x=" + promotionItem.getX() + "---y=" + promotionItem.getY());
						break;
					default:
						break;
					}

					if (anim != null) {
						anim.setDuration(ANIM_DURATION);
						anim.setFillAfter(true);
					} else {
						VerLog.v(sDebug, "animation == null");
					}

					((Activity) mContext).addContentView(web, params);
					VerLog.v(sDebug, "add content view");

					if (anim != null) {
						web.startAnimation(anim);
					}
				}
			}
		}
	};

	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {
			// nothing need do
		}

		public void onAnimationRepeat(Animation animation) {
			// nothing need do

		}

		// Also called directly with a null argument when no dismiss animation exists; the view is
		// hidden and destroyed, but the field keeps its reference.
		public void onAnimationEnd(Animation animation) {
			if (web != null) {
				web.setVisibility(View.GONE);
				web.destroy();
			}
		}
	};

	/**
	 * The display-2 promotion button closes its dialog and then opens the promotion link.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(promotionItem.getLink()));
			VerLog.v(sDebug, "click link=" + promotionItem.getLink());
			mContext.startActivity(intent);
		}
	};

	/**
	 * Reads appKey and the debug flag from the application's manifest meta-data; if the package
	 * lookup fails, sKey and sDebug stay null and appear as "null" in the URL.
	 */
	public CheckVersion(Context context) {
		mContext = context;

		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA).metaData;

			sKey = bundle.getString("appKey");

			if (bundle.getBoolean("debug")) {
				sDebug = "/debug/";
			} else {
				sDebug = "/";
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		fDensity = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns at once; without a connected network it only logs, no message is posted, and nothing
	 * is shown.
	 */
	public void Check() {

		ConnectivityManager conn = (ConnectivityManager) mContext
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		if ((info == null) || !info.isConnected()) {
			VerLog.v("connect error!!");
		} else {

			Thread versionThread = new Thread() {
				public void run() {

					// The language code, such as "zh" or "ja", later chooses the button texts.
					sLanguage = Locale.getDefault().getLanguage();

					TelephonyManager tm = (TelephonyManager) mContext
					        .getSystemService(Context.TELEPHONY_SERVICE);
					// Prefixing "" turns a null result into the text "null", so the hashCode calls
					// below never see null.
					final String tmDevice = "" + tm.getDeviceId();
					final String tmSerial = "" + tm.getSimSerialNumber();
					final String androidId = ""
					        + Settings.Secure.getString(mContext.getContentResolver(),
					                Settings.Secure.ANDROID_ID);
					// The same device gives the same UUID on each run: the high 64 bits come from
					// the Android ID hash, and the low bits join the device ID hash shifted left
					// 32 with the SIM serial hash.
					UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
					        | tmSerial.hashCode());
					String sPhoneID = deviceUuid.toString();

					// Stays 0 if the package info lookup fails.
					int iCurVersion = 0;

					try {
						iCurVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

					WifiInfo wifiInfo = wm.getConnectionInfo();
					// The MAC may be null, in which case String.format writes "null" into the URL.
					String mac = wifiInfo.getMacAddress();

					String sURL = String.format(URL_CHECK, sDebug, sPhoneID, sKey, iCurVersion,
					        sLanguage, mContext.getPackageName(), mac, SDK_VERSION);
					// Runs on this background thread, so the blocking download stays off the main
					// thread.
					loadData(sURL);
				}
			};
			versionThread.start();

		}
	}

	/**
	 * Blocks until the reply is parsed. On a failure the items keep their earlier values, and the
	 * finally block still posts MSG_SHOW_DIALOG whenever the method exits.
	 */
	private void loadData(String sURL) {
		VerLog.v(sDebug, "surl= " + sURL);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		InputStream in = null;

		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();

			// keep external entities out of the downloaded document
			try {
				// If the reader rejects these features the failure is only logged and parsing
				// continues.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}

			RssKeywordParser handler = new RssKeywordParser();

			xmlReader.setContentHandler(handler);
			in = new URL(sURL).openStream();
			xmlReader.parse(new InputSource(in));

			updateItem = handler.getUpdateInfo();

			// Only the first promotion in the reply is used.
			promotionItem = handler.getArrPromotion().get(0);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Posted from the background thread; the handler carries the UI work over to its own
			// thread.
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		}
	}

	/**
	 * logMsg is only logged, and the dialog body is the update title rendered as HTML. When
	 * canCancel is false there is no negative button and the back key is blocked, so the user can
	 * only press the update button.
	 */
	private void showDialog(String logMsg, boolean canCancel) {

		if (!((Activity) mContext).isFinishing()) {
			VerLog.v(logMsg);

			String sPositiveText;
			String sNegativeText;

			if (sLanguage.equals("zh")) {
				sPositiveText = "确定";
				sNegativeText = "取消";
			} else if (sLanguage.equals("ja")) {
				sPositiveText = "はい";
				sNegativeText = "キャンセル";
			} else {
				sPositiveText = "Yes";
				sNegativeText = "Cancel";
			}

			AlertDialog.Builder updateDialog = new AlertDialog.Builder(mContext);
			updateDialog.setMessage(Html.fromHtml(updateItem.getTitle()));
			updateDialog.setPositiveButton(sPositiveText, mDialogClick);

			if (canCancel) {
				updateDialog.setNegativeButton(sNegativeText, null);
			}

			updateDialog.setCancelable(canCancel).show();
		}

	}

	/**
	 * Destroys the promotion view if it was created; the field keeps its reference afterwards.
	 */
	public void clearPromotion() {
		if (web != null) {
			web.destroy();
		}
	}
}
