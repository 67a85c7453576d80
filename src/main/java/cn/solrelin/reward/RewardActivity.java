/*
 * Hosts a web page listing rewards and exposes this activity to that page's JavaScript under the
 * name "reward", so the page can trigger reward claims, install-status reports and downloads.
 * onCreate reads the app key and debug flag from the manifest metadata, along with a device
 * identifier, the version code and the locale language, then loads the list URL built from them.
 * Bridge calls start worker threads that contact the server, and every dialog change is posted to
 * mHandler so it happens on the main thread. Claims are throttled per offer through a stored
 * timestamp, and a successful claim's reward list goes to the registered listener.
 */
package cn.solrelin.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solrelin.util.EMConstant;
import cn.solrelin.util.EMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RewardActivity extends Activity {

    /**
     * Path segments, in order: device ID, app key, package name, version code, SDK version name
     * and language; load() fills them.
     */
    public static final String URL_LOAD = "https://reward.vendor.example/list/%s/%s/%s/%d/%s/%s/1";

    /**
     * Filled by getFetchInfo with device ID, app key, offer, package name, version code, SDK
     * version name and language.
     */
    public static final String URL_FETCH = "http://reward.vendor.example/reward/%s/%s/%s/%s/%d/%s/%s";

    /**
     * Filled by fetchOut with device ID, offer, target package and the INSTALL_NO or INSTALL_YES
     * result of checkPackage.
     */
    public static final String URL_FETCH_OUT = "http://reward.vendor.example/outstatus/%s/%s/%s/2/%d";

    /**
     * Same fields as URL_FETCH_OUT, differing only in the fixed segment; sent by downLoadOut.
     */
    public static final String URL_DOWNLOAD_OUT = "http://reward.vendor.example/outstatus/%s/%s/%s/1/%d";

    public static final String LOG_REWARD = "em_reward";

    /**
     * SharedPreferences file holding, under each offer key, the time in milliseconds of that
     * offer's last allowed claim; only checkTime reads and writes it.
     */
    private static final String PRE_FILE = "reward";

    /**
     * Name under which page script reaches the public methods of this activity.
     */
    private static final String INTERFACE_NAME = "reward";

    /**
     * Formatted into the %d install segment of the outstatus URLs.
     */
    private static final int INSTALL_NO = 0;
    private static final int INSTALL_YES = 1;

    /**
     * Read from the manifest metadata key "debug"; when true, each built URL is logged under
     * LOG_REWARD.
     */
    private boolean bDebug;

    private WebView web;

    private String sAppKey;
    private String sDeviceId;

    private int iVersion;

    /**
     * Language code of the default locale, read once in onCreate; "zh" and "ja" select localized
     * texts, and any other value selects English.
     */
    private String sLanguage;

    private ProgressDialog mLoadingDlg;

    /**
     * Set only through setOnGetRewardListener; while null, claim results are still shown as an
     * alert but are not delivered anywhere.
     */
    private OnGetRewardListener mListener;

    /**
     * Dismisses the loading dialog when the page finishes, and replaces a failed page with a
     * localized message.
     */
    private WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
                mLoadingDlg.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String sErrorHtml;
            if (sLanguage.equals("zh")) {
                sErrorHtml = EMConstant.ERROR_INFO_ZH;
            } else if (sLanguage.equals("ja")) {
                sErrorHtml = EMConstant.ERROR_INFO_JA;
            } else {
                sErrorHtml = EMConstant.ERROR_INFO_EN;
            }
            // The message is placed inside a double-quoted JavaScript string, so the constant
            // texts must not contain double quotes or the script breaks.
            sErrorHtml = "<script>document.write(\"<div style='text-align:center'>"
                    + sErrorHtml + "</div>\");</script>";
            web.loadDataWithBaseURL("", sErrorHtml,
                    "text/html", "utf-8", "");
        }
    };

    private static final int MSG_SHOW_ALERT = 1000;
    private static final int MSG_SHOW_LOADING = 1001;
    private static final int MSG_CANCEL_LOADING = 1002;

    // The page calls the bridge, and the workers run, off the main thread: dialogs are shown and
    // cancelled here, in the order asked.
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_ALERT) {
                showDialog((String) msg.obj);
            } else if (msg.what == MSG_SHOW_LOADING) {
                // Assumes mLoadingDlg exists; initLoadingDlg runs in onCreate before the page can
                // reach the bridge.
                if (!mLoadingDlg.isShowing()) {
                    mLoadingDlg.show();
                }
            } else if (msg.what == MSG_CANCEL_LOADING) {
                if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
                    mLoadingDlg.cancel();
                }
            }
        }
    };

    /**
     * Back pressed while the loading dialog is up cancels it and closes the activity, returning
     * true so the key is consumed. Other keys, or back with no dialog showing, fall through to
     * default handling.
     */
    private DialogInterface.OnKeyListener mKey = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mLoadingDlg != null
                        && mLoadingDlg.isShowing()) {
                    mLoadingDlg.cancel();
                    finish();
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("qq", "" + System.currentTimeMillis());
        web = new WebView(getApplicationContext());
        setContentView(web);

        // If the package lookup fails, sAppKey stays null and bDebug false; String.format then
        // writes "null" as the key in the URLs.
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);

            Bundle bundle = info.metaData;
            sAppKey = bundle.getString("appKey");
            bDebug = bundle.getBoolean("debug");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sDeviceId = EMUtil.getDeviceID(getApplicationContext());
        // Stays 0 if the package lookup fails, and 0 is then sent in the URLs.
        iVersion = 0;
        try {
            iVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sLanguage = Locale.getDefault().getLanguage();
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Exposes the activity's public methods to page script; WebView invokes them on its own
        // background thread, not the main one.
        web.addJavascriptInterface(this,
                INTERFACE_NAME);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.setWebViewClient(mClient);

        // Must come before load(): the mClient callbacks and the show below use mLoadingDlg.
        initLoadingDlg();

        load();

        // The dialog stays up until onPageFinished cancels it or the back key closes the activity.
        if (!mLoadingDlg.isShowing()) {
            mLoadingDlg.show();
        }
    }

    /**
     * Fetch and check for installed application
     */
    public void fetchOut(final String sOffer, final String packageName) {
        // checkTime returns true when the claim is blocked. It also stores the claim time when it
        // allows one, so it must run exactly once per claim.
        if (checkTime(sOffer)) {
            return;
        }

        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        new Thread() {
            public void run() {
                super.run();
                // The install report goes first, and getFetchInfo runs after it on the same
                // thread. The claim request is therefore sent only after the report request has
                // ended, whether or not it succeeded.
                String sURL = String.format(URL_FETCH_OUT, sDeviceId, sOffer,
                        packageName, checkPackage(packageName));
                boolean bSuccess = EMUtil.connect(sURL);
                if (bDebug) {
                    Log.v(LOG_REWARD, "url_download_out = " + sURL
                            + "---conenct--" + bSuccess);
                }

                // getFetchInfo cancels the loading dialog in its finally block, so no cancel is
                // needed here.
                getFetchInfo(sOffer);
            }
        }.start();
    }

    /**
     * Reward fetch
     */
    public void fetch(final String sOffer) {
        if (checkTime(sOffer)) {
            return;
        }

        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);

        new Thread() {
            @Override
            public void run() {
                super.run();
                getFetchInfo(sOffer);
            }
        }.start();
    }

    /**
     * Register listeners
     */
    public void setOnGetRewardListener(OnGetRewardListener listener) {
        mListener = listener;
    }

    /**
     * Download and notifies the server interface
     */
    public void downLoadOut(final String url, final String sOffer,
            final String packageName) {
        // No checkTime here, so downloads are never throttled.
        mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        new Thread() {
            public void run() {
                String sURL = String.format(URL_DOWNLOAD_OUT, sDeviceId, sOffer,
                        packageName, checkPackage(packageName));
                boolean bSuccess = EMUtil.connect(sURL);
                if (bDebug) {
                    Log.v(LOG_REWARD, "url_download_out = " + sURL
                            + "---conenct--" + bSuccess);
                }
                // Cancels the dialog once the report request ends, whatever its outcome.
                mHandler.sendEmptyMessage(MSG_CANCEL_LOADING);
            }
        }.start();

        // Runs on the caller's thread right after the worker starts, so the download view opens
        // without waiting for the report.
        downLoad(url);
    }

    /**
     * Check for installed applications
     */
    private int checkPackage(String sPackage) {
        // Only non-system packages count, so a preinstalled system app with the same name yields
        // INSTALL_NO. The loop returns on the first match, and an empty list gives INSTALL_NO.
        List<PackageInfo> listPackage = getPackageManager()
                .getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo pi : listPackage) {
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (pi.packageName.equals(sPackage)) {
                    return INSTALL_YES;
                }
            }
        }
        return INSTALL_NO;
    }

    /**
     * Returns true when the claim for sOffer must be blocked. Example, with the last allowed claim
     * at time T: a request at T+1 s is blocked silently (under 2000 ms, which catches repeated
     * taps); one at T+10 min is blocked with a localized alert; one at T+31 min is allowed and
     * stores the new time. An offer never claimed reads 0 and is allowed. Only allowed claims
     * update the stored time, so the window counts from the last success.
     */
    private boolean checkTime(String sOffer) {
        boolean bInTime = true;
        SharedPreferences pref = getSharedPreferences(PRE_FILE,
                Context.MODE_PRIVATE);
        long lLastTime = pref.getLong(sOffer, 0);
        long lCurTime = System.currentTimeMillis();
        if (lCurTime - lLastTime < 2000) {
            return bInTime;
        }
        if (lCurTime - lLastTime < 30 * 60 * 1000) {
            String sMessage;
            if (sLanguage.equals("zh")) {
                sMessage = "您请求奖励的频率过快, 30分钟内只允许请求一次, 请稍后再尝试!";
            } else if (sLanguage.equals("ja")) {
                sMessage = "30分間でワンアプリのボーナスコインしかゲットできません。 しばらく待ってください。";
            } else {
                sMessage = "You can only claim one reward every 30 minutes, please try again later.";
            }
            mHandler.obtainMessage(MSG_SHOW_ALERT, sMessage).sendToTarget();
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(sOffer, lCurTime);
            // commit() writes before returning, so the stored time is in place before the caller
            // starts its worker.
            editor.commit();
            bInTime = false;
        }
        return bInTime;
    }

    /**
     * Runs on a worker thread: it requests the claim URL and parses the XML reply with
     * MsnRssParser. A result with status 1 passes the parser's reward list to the listener, on
     * this worker thread. Whatever the status, the result's title is shown as an alert. A null
     * result shows a fixed error alert, while exceptions are only printed and show nothing. The
     * finally block posts the loading cancel in every case.
     */
    private void getFetchInfo(String sOffer) {
        String sURL = String.format(URL_FETCH, sDeviceId, sAppKey, sOffer,
                getPackageName(), iVersion, EMConstant.VERSION_NAME,
                sLanguage);
        if (bDebug) {
            Log.v(LOG_REWARD, "url_fetch = " + sURL);
        }
        InputStream in = null;
        try {
            URL url = new URL(sURL);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities in the server response
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // If the parser rejects a feature, parsing still goes ahead with that feature's
                // default.
                e.printStackTrace();
            }
            MsnRssParser rssParser = new MsnRssParser();
            xr.setContentHandler(rssParser);

            in = url.openStream();
            InputSource is = new InputSource(in);
            is.setEncoding("UTF-8");
            xr.parse(is);

            RewardInfoItem rewardInfo = rssParser.getRewardInfo();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SHOW_ALERT;
            if (rewardInfo == null) {
                msg.obj = "Connec error!";
            } else {
                if (rewardInfo.getStatus() == 1) {
                    if (mListener != null) {
                        mListener.onGetReward(rssParser.getRewardList());
                    }
                }
                msg.obj = rewardInfo.getTitle();
            }
            mHandler.sendMessage(msg);
        } catch (MalformedURLException e) {
            e.printStackTrace();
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
            mHandler.sendEmptyMessage(MSG_CANCEL_LOADING);
        }
    }

    /**
     * Must run on the main thread, which is why only mHandler calls it. The OK button has no
     * listener, so it just closes the dialog.
     */
    private void showDialog(String sTitle) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(sTitle);
        alert.setPositiveButton("OK", null);
        alert.show();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. It is public, so the page can call
     * it directly as well as through downLoadOut.
     */
    public void downLoad(String url) {
        if (bDebug) {
            Log.v(LOG_REWARD, "url_download = " + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The dialog is cancelable, and mKey sees the back key first, so back both cancels it and
     * finishes the activity.
     */
    private void initLoadingDlg() {
        mLoadingDlg = new ProgressDialog(this);
        mLoadingDlg.setMessage("loading...");
        mLoadingDlg.setIndeterminate(true);
        mLoadingDlg.setCancelable(true);
        mLoadingDlg.setOnKeyListener(mKey);
    }

    /**
     * The page load ends in onPageFinished or onReceivedError, which dismiss the dialog or show
     * the error text.
     */
    private void load() {
        String sURL = String.format(URL_LOAD, sDeviceId, sAppKey,
                getPackageName(), iVersion, EMConstant.VERSION_NAME,
                sLanguage);
        if (bDebug) {
            Log.v(LOG_REWARD, "url_load = " + sURL);
        }
        web.loadUrl(sURL);
    }
}
