/*
 * Opens the static preferences store when the process starts, before any activity is created.
 */
package com.solnonia.netpack;

import android.app.Application;

import com.solnonia.netpack.utils.SpStaticUtil;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SpStaticUtil.init(this);
    }
}
