/*
 * Stand-in for the Umeng analytics service (not rebuilt): the calls this app makes do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
