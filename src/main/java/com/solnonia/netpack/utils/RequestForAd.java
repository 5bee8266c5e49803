/*
 * Gets the ad list over HTTP on an AsyncTask and reports back on the main thread. getResponse
 * receives any list with at least one entry. hasError covers a null or empty list, which includes
 * every failed request, since the default result is an empty list.
 */
package com.solnonia.netpack.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.solnonia.netpack.bean.AdBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

public class RequestForAd {
    public static void runForAd(RunForAdListener listener) {
        QueryAd queryAd = new QueryAd(listener);
        queryAd.execute();
    }

    public interface RunForAdListener {
        void getResponse(AdBean response);

        void hasError();
    }

    private static class QueryAd extends AsyncTask<Void, Void, AdBean> {

        private RunForAdListener mRunForAdListener;

        public QueryAd(RunForAdListener listener) {
            mRunForAdListener = listener;
        }

        @Override
        protected AdBean doInBackground(Void... params) {
            // This empty default survives a non-200 status or any exception, so those cases reach
            // hasError in onPostExecute.
            AdBean adBean = new AdBean();
            adBean.data = new ArrayList<>();
            HttpURLConnection connection = null;
            try {
                URL url = new URL(" http://ads.example:8090/gg.json");
                // Proxy.NO_PROXY makes the request ignore any system proxy setting.
                connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    InputStream inputStream = connection.getInputStream();
                    int i = -1;
                    // Collects every byte before decoding the body as UTF-8, so multi-byte
                    // characters are never split.
                    while ((i = inputStream.read()) != -1) {
                        outputStream.write(i);
                    }
                    String msg = outputStream.toString("utf-8");
                    // Gson can return null for an empty body, which onPostExecute also treats as
                    // an error.
                    adBean = new Gson().fromJson(msg, AdBean.class);
                    outputStream.close();
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether the read succeeded or threw, so the connection is released on every
                // path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return adBean;
        }

        @Override
        protected void onPostExecute(AdBean adBean) {
            super.onPostExecute(adBean);
            // Runs on the main thread, so listener code may touch views directly.
            if (adBean == null || adBean.data == null || adBean.data.size() == 0) {
                mRunForAdListener.hasError();
            } else {
                if (mRunForAdListener != null) {
                    mRunForAdListener.getResponse(adBean);
                }
            }
        }
    }
}
