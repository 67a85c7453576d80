package cn.solrelin.checkversion.util;

import android.util.Log;

/**
 * Verbose logging for the version check.
 */
public class VerLog {

    /**
     * Used by v(String) and whenever the given tag is null.
     */
    public static final String TAG = "CheckVersion";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // Log refuses a null message; a null tag is replaced by the fixed one.
        Log.v(tag == null ? TAG : tag, msg == null ? "null" : msg);
    }
}
