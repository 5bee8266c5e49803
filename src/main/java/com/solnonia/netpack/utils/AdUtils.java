/*
 * Keeps the ad list as one JSON string under the key "ad" through SpStaticUtil and parses it back;
 * getSaveAd returns null when nothing is stored.
 */
package com.solnonia.netpack.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solnonia.netpack.bean.AdBean;

public class AdUtils {

    public static AdBean getSaveAd() {
        String ad = SpStaticUtil.getString("ad");
        AdBean adBean = null;
        if (!TextUtils.isEmpty(ad)) {
            adBean = new Gson().fromJson(ad, AdBean.class);
        }
        return adBean;
    }


    public static void saveAd(AdBean ad) {
        SpStaticUtil.putString("ad", new Gson().toJson(ad));
    }
}
