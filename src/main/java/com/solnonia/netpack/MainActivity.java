/*
 * Shows a web page in an X5WebView with pull-to-refresh and lays one banner ad over it. An
 * instance started without an intent_url extra is the root and loads the home page string
 * resource. Any link on the home page's site starts a new instance of this activity with that
 * link. When loading reaches half progress or finishes, initData gets the ad list and initAd shows
 * one random entry per instance. A click on the ad sends a stats hit, logs an analytics event and
 * opens the ad link in an outside viewer.
 */
package com.solnonia.netpack;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solnonia.lanrenyingyuan.R;
import com.solnonia.netpack.bean.AdBean;
import com.solnonia.netpack.utils.AdUtils;
import com.solnonia.netpack.utils.AppBackUtil;
import com.solnonia.netpack.utils.RequestForAd;
import com.solnonia.netpack.utils.RequestForTongJi;
import com.solnonia.netpack.widget.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String INTENT_URL = "intent_url";
    private X5WebView mX5WebView;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Null or empty only on the root instance; loadUrl, initData and onBackPressed all branch on
     * this.
     */
    private String mUrl;
    private ImageView mAdvices;
    private View mAdviceLayer;
    /**
     * Set once an ad is shown, so the repeated initData calls from the progress and finish
     * callbacks don't replace it with another random entry.
     */
    private boolean mAdInit = false;
    private AppBackUtil mAppBackUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUrl = getIntent().getStringExtra(INTENT_URL);
        mX5WebView = (X5WebView) findViewById(R.id.x5_webView);
        initWebView();
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mAdvices = (ImageView) findViewById(R.id.advices);
        mAdviceLayer = findViewById(R.id.advice_layer);
        mSwipeRefresh.setOnRefreshListener(this);
        // The spinner stays until progress reaches 50 or the page finishes.
        mSwipeRefresh.setRefreshing(true);
        mAppBackUtil = new AppBackUtil(this, getResources().getString(R.string.app_name));
        loadUrl();
    }

    /**
     * Only the root asks the server for ads, and it saves a successful result before initAd reads
     * it back. On failure, initAd falls back to whatever list was stored before. Every progress
     * step of 50 or more lands here, so the root can start several requests during one load.
     */
    private void initData() {
        if (TextUtils.isEmpty(mUrl)) {
            RequestForAd.runForAd(new RequestForAd.RunForAdListener() {
                @Override
                public void getResponse(AdBean adBean) {
                    AdUtils.saveAd(adBean);
                    initAd();
                }

                @Override
                public void hasError() {
                    initAd();
                }
            });
        } else {
            initAd();
        }
    }

    private void initAd() {
        AdBean adBean = AdUtils.getSaveAd();
        // Null, a missing list and an empty list all leave the ad layer hidden.
        if (adBean != null && adBean.data != null && adBean.data.size() != 0) {
            if (!mAdInit) {
                Random random = new Random();
                // With three stored ads, nextInt(3) gives 0, 1 or 2, so each entry is picked with
                // equal chance.
                int showPosition = random.nextInt(adBean.data.size());
                final AdBean.DataBean dataBean = adBean.data.get(showPosition);
                mAdviceLayer.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(dataBean.cover).into(mAdvices);
                mAdviceLayer.setTag(dataBean.url);
                mAdInit = true;
                mAdviceLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stats hit carries the ad key and the home page URL as its source.
                        RequestForTongJi.runForTongJi(dataBean.adkey, getResources().getString(R.string.home_page));
                        MobclickAgent.onEvent(MainActivity.this, "click", "clickGG");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(dataBean.url));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Runs both at creation and on each pull-to-refresh, so a refresh reloads the starting page
     * rather than the page now shown.
     */
    private void loadUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            String homeUrl = getString(R.string.home_page);
            mX5WebView.loadUrl(homeUrl);
        } else {
            mX5WebView.loadUrl(mUrl);
        }
    }

    public static void toActivity(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadUrl();
    }

    private void initWebView() {
        mX5WebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                String homeUrl = getString(R.string.home_page);
                try {
                    String host = new URL(homeUrl).getHost();
                    // Drop the first subdomain so any link on the same site opens in a new page
                    String[] labels = host.split("\\.");
                    // For a home host of m.example.com, the three labels reduce it to example.com,
                    // while a two-label host like example.com stays unchanged.
                    if (labels.length >= 3) {
                        host = host.substring(host.indexOf(".") + 1);
                    }
                    String targetHost = Uri.parse(loadUrl).getHost();
                    if (targetHost != null) {
                        String target = targetHost.toLowerCase(Locale.US);
                        String site = host.toLowerCase(Locale.US);
                        if (target.equals(site) || target.endsWith("." + site)) {
                            MainActivity.toActivity(MainActivity.this, loadUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mSwipeRefresh.setRefreshing(false);
                initData();
            }
        });
        mX5WebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (newProgress >= 50) {
                    mSwipeRefresh.setRefreshing(false);
                    initData();
                }
            }
        });
        mX5WebView.setOnScrollChangedCallback(new X5WebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // Swipe-to-refresh is enabled only while the page is scrolled to the very top, so
                // pulling down mid-page scrolls instead of reloading.
                if (t == 0) {
                    mSwipeRefresh.setEnabled(true);
                } else {
                    mSwipeRefresh.setEnabled(false);
                }
            }
        });
        mX5WebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // The root hands back presses to AppBackUtil, while pages opened through toActivity simply
        // close back to the page that opened them.
        if (TextUtils.isEmpty(mUrl)) {
            mAppBackUtil.onBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
