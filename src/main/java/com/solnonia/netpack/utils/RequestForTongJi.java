/*
 * Sends a one-way hit to the stats endpoint with the ad key as sc and the source as source, both
 * URL-encoded. Reading the response code makes the request go out, and the code itself is ignored.
 * Errors are only printed.
 */
package com.solnonia.netpack.utils;

import android.os.AsyncTask;

import com.solnonia.netpack.bean.AdBean;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestForTongJi {
    public static void runForTongJi(String adKey, String source) {
        TongJi tongJi = new TongJi();
        tongJi.execute(adKey, source);
    }

    private static class TongJi extends AsyncTask<String, Void, AdBean> {

        @Override
        protected AdBean doInBackground(String... params) {
            // The returned empty AdBean carries nothing, and onPostExecute only calls super.
            AdBean adBean = new AdBean();
            adBean.data = new ArrayList<>();
            try {
                URL url = new URL("http://stats.example/sys/count.do?sc=" + URLEncoder.encode(params[0]) + "&source=" + URLEncoder.encode(params[1]));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adBean;
        }

        @Override
        protected void onPostExecute(AdBean adBean) {
            super.onPostExecute(adBean);
        }
    }
}
