/*
 * Implements press-back-twice-to-exit. A press that comes within two seconds of the last press
 * that showed the toast finishes the activity. Any other press records its time and shows a toast
 * naming the app.
 */
package com.solnonia.netpack.utils;

import android.app.Activity;
import android.widget.Toast;

public class AppBackUtil {

    private static final long EXIT_INTERVAL = 2000;
    private Activity mActivity;
    private String mAppName;
    private long mLastPressTime;

    public AppBackUtil(Activity activity, String appName) {
        mActivity = activity;
        mAppName = appName;
    }

    public void onBackPress() {
        long now = System.currentTimeMillis();
        // mLastPressTime starts at 0, so the first press always falls outside the window. For
        // example, presses at t=5000 and t=6500 finish the activity (1500 < 2000). Presses at
        // t=5000 and t=7000 show the toast a second time and restart the window.
        if (now - mLastPressTime < EXIT_INTERVAL) {
            mActivity.finish();
        } else {
            mLastPressTime = now;
            Toast.makeText(mActivity, "Press back again to exit " + mAppName, Toast.LENGTH_SHORT).show();
        }
    }
}
