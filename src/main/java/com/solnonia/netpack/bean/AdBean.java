/*
 * Gson maps the ad server's JSON onto this list, in which each entry has an image, a link and a
 * key.
 */
package com.solnonia.netpack.bean;

import java.util.List;

public class AdBean {

    public int code;
    public List<DataBean> data;

    public static class DataBean {

        public String cover;
        public String url;
        public String adkey;
    }
}
