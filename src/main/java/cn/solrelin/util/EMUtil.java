/*
 * Provides static helpers used around the reward screen. They load numbered bitmap sets from
 * drawables or a folder and scale them to the screen, recycle them, count days to a date, build a
 * device identifier, read the manifest app key, and check connectivity or a URL's HTTP status. The
 * methods keep no state, and each works only from its arguments. The bitmap helpers fill the
 * caller's array in place, with entry i loaded from the name formed by the prefix followed by i,
 * so prefix "bg" and i 2 give "bg2".
 */
package cn.solrelin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class EMUtil {

    /**
     * Decode the resource image
     */
    public static void decodeBmp(Context context, Bitmap[] arrBmp,
            String prefix, boolean bScale) {
        int iCount = arrBmp.length;
        Resources res = context.getResources();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scales against a 320 dp-high reference. For example, a 1920 px screen at density 3 gives
        // 1920 / 960 = 2.0, so a 100x50 image becomes 200x100.
        float fRate = dm.heightPixels / (320 * dm.density);
        for (int i = 0; i < iCount; i++) {
            String sID = String.format("%s%d", prefix, i);
            int iRes = res.getIdentifier(sID, "drawable",
                    context.getPackageName());
            arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
            if (bScale) {
                arrBmp[i] = Bitmap
                        .createScaledBitmap(arrBmp[i], Math.round(arrBmp[i]
                                .getWidth() * fRate), Math.round(arrBmp[i]
                                .getHeight() * fRate), true);
            }
        }
    }

    /**
     * Decodes the image from the SD card
     */
    public static void decodeBmpFromSDCard(Context context, Bitmap[] arrBmp,
            String prefix, String folder, boolean bScale) {
        int iCount = arrBmp.length;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float fRate;
        if (bScale) {
            // With bScale, folder images are scaled against a 480 px height, so an 800 px screen
            // gives about 1.67. Without it they are still scaled, by density / 1.5: 1.0 at density
            // 1.5 and 2.0 at density 3.
            fRate = dm.heightPixels / 480f;
        } else {
            fRate = dm.density / 1.5f;
        }
        for (int i = 0; i < iCount; i++) {
            String sName = String.format(folder + File.separator + "%s%d.png",
                    prefix, i);
            File file = new File(sName);
            if (!file.exists()) {
                // Taken when no .png of that name exists; decodeFile then reads the .jpg path.
                sName = String.format(folder + File.separator + "%s%d.jpg",
                        prefix, i);
            }
            arrBmp[i] = BitmapFactory.decodeFile(sName);
            arrBmp[i] = Bitmap.createScaledBitmap(arrBmp[i],
                    Math.round(arrBmp[i].getWidth() * fRate),
                    Math.round(arrBmp[i].getHeight() * fRate), true);
        }
    }

    /**
     * Decodes the image.
     */
    public static void decodeBmpAutoPath(Context context, Bitmap[] arrBmp,
            String prefix, String folder, boolean bScale) {
        // Each entry is looked up in this order: folder .png, folder .jpg, then the drawable
        // resource. Where the entry came from picks the scale factor below.
        int iCount = arrBmp.length;
        Resources res = context.getResources();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        for (int i = 0; i < iCount; i++) {
            String sFileName = String.format(folder + File.separator
                    + "%s%d.png", prefix, i);
            File file = new File(sFileName);
            boolean bInSDCard;
            if (file.exists()) {
                arrBmp[i] = BitmapFactory.decodeFile(sFileName);
                bInSDCard = true;
            } else {
                sFileName = String.format(folder + File.separator + "%s%d.jpg",
                        prefix, i);
                File jpgFile = new File(sFileName);
                if (jpgFile.exists()) {
                    arrBmp[i] = BitmapFactory.decodeFile(sFileName);
                    bInSDCard = true;
                } else {
                    String sID = String.format("%s%d", prefix, i);
                    int iRes = res.getIdentifier(sID, "drawable",
                            context.getPackageName());
                    arrBmp[i] = BitmapFactory.decodeResource(res, iRes);
                    bInSDCard = false;
                }
            }

            float fRate;

            // Folder images use the factors of decodeBmpFromSDCard and drawables those of
            // decodeBmp; a drawable without bScale keeps its decoded size (factor 1).
            if (bScale) {
                if (bInSDCard) {
                    fRate = dm.heightPixels / 480f;
                } else {
                    fRate = dm.heightPixels / (320 * dm.density);
                }
            } else {
                if (bInSDCard) {
                    fRate = dm.density / 1.5f;
                } else {
                    fRate = 1;
                }
            }
            arrBmp[i] = Bitmap
                    .createScaledBitmap(arrBmp[i], Math.round(arrBmp[i]
                            .getWidth() * fRate), Math.round(arrBmp[i]
                            .getHeight() * fRate), true);
        }
    }

    /**
     * Recovery Bitmap.
     */
    public static void recyArrBmp(Bitmap[] arrBitmap) {
        // Tolerates a null array and null entries, and skips bitmaps already recycled; the array
        // still holds the recycled references afterwards.
        if (arrBitmap != null) {
            for (Bitmap bitmap : arrBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Builds the same prefix-plus-index name as the decoders; getIdentifier returns 0 when no
     * resource of that name and type exists.
     */
    public static int getResIDByName(Context context, String prefix, int index,
            String type) {
        String sRes = String.format("%s%d", prefix, index);
        return context.getResources().getIdentifier(sRes, type,
                context.getPackageName());
    }

    /**
     * Counts calendar days from sDate, given as yyyy-MM-dd, to today: positive for a past date,
     * negative for a future one, and 0 for today, since its midnight is not after now. The two
     * calendars are swapped when needed so the year loop only moves forward, and iSign records the
     * swap.
     */
    public static int getDaysBetween(String sDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date lastDate = null;
        try {
            lastDate = format.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar lastCalendar = Calendar.getInstance();
        Calendar curCalendar = Calendar.getInstance();
        lastCalendar.setTime(lastDate);

        int iSign = 1;
        if (lastCalendar.after(curCalendar)) {
            Calendar tempCalendar = lastCalendar;
            lastCalendar = curCalendar;
            curCalendar = tempCalendar;
            iSign = -1;
        }

        // Within one year this is the plain day-of-year difference. Across years, the length of
        // each year from the earlier one up to the current one is added. Example: with the earlier
        // date on day 360 of a 365-day year and today on day 5 of the next, the result is 5 - 360
        // + 365 = 10.
        int iDays = curCalendar.get(Calendar.DAY_OF_YEAR)
                - lastCalendar.get(Calendar.DAY_OF_YEAR);
        int iCurYear = curCalendar.get(Calendar.YEAR);
        if (lastCalendar.get(Calendar.YEAR) != iCurYear) {
            Calendar tempCalendar = (Calendar) lastCalendar.clone();
            do {
                iDays += tempCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                tempCalendar.add(Calendar.YEAR, 1);
            } while (tempCalendar.get(Calendar.YEAR) != iCurYear);
        }

        return iDays * iSign;

    }

    /**
     * Builds a UUID string from hashes of the telephony device ID, the SIM serial and ANDROID_ID,
     * so the same inputs give the same string on every call. Each value is first joined to an
     * empty string, so a null becomes "null" instead of failing in hashCode. RewardActivity sends
     * this value in each reward URL it builds.
     */
    public static String getDeviceID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = ""
                + Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
    
    /**
     * Returns the raw telephony device ID, not the hashed form that getDeviceID produces.
     */
    public static String getUserName(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
    
    /**
     * Reads the same appKey metadata as RewardActivity, and returns null if the package lookup
     * fails.
     */
    public static String getAppKey(Context context) {
        String sAppKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            sAppKey = bundle.getString("appKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppKey;
    }
    
    /**
     * check wifi gprs
     */
    public static boolean checkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return info != null && info.isConnected();
    }
    
    /**
     * Blocks until the server replies, so callers run it on a worker thread, as RewardActivity
     * does. Only status 200 counts as success; any other code, a malformed URL or an I/O error
     * gives false. The response body is never read.
     */
    public static  boolean connect(String path) {
        try {
            URL aURL = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.connect();
            // The status is read before disconnect(), which closes the connection.
            final int code = conn.getResponseCode();
            conn.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
       return false;
    }
    
}
