/*
 * Stand-in for the ShareSDK social-share service (not rebuilt): the one call this app makes.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty here, while the real call sets up the ShareSDK service.
     */
    public static void initSDK(Context context) {
    }
}
