package com.solnonia.netpack.utils;

import android.os.AsyncTask;

import com.solnonia.netpack.bean.AdBean;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestForTongJi {
    public static void runForTongJi(String add, String activityName) {
        TongJi tongJi = new TongJi();
        tongJi.execute(add, activityName);
    }

    private static class TongJi extends AsyncTask<String, Void, AdBean> {

        @Override
        protected AdBean doInBackground(String... params) {
            AdBean adBean = new AdBean();
            adBean.data = new ArrayList<>();
            try {
                URL url1 = new URL("http://stats.example/sys/count.do?sc=" + URLEncoder.encode(params[0]) + "&source=" + URLEncoder.encode(params[1]));
                HttpURLConnection connection = (HttpURLConnection) url1.openConnection(Proxy.NO_PROXY);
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
