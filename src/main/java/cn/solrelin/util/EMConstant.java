/*
 * Holds the SDK version strings sent in reward URLs and the localized no-connection messages shown
 * when the reward page fails to load.
 */
package cn.solrelin.util;

public class EMConstant {

    public static final String NAMESPACE = "http://www.vendor.example";
    
    public static final String VERSION_NAME = "2.0.4";
    
    public static final String VERSION_CODE = "2.0.4";
    
    public static final String ERROR_INFO_ZH = "无法连接到互联网";
    
    public static final String ERROR_INFO_JA = "ネットワークに接続していません";
    
    public static final String ERROR_INFO_EN = "Unable to connect to the Internet";
    
}
