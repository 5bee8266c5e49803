/*
 * Robolectric tests that start MainActivity through its launcher intent and check page loading,
 * pull-to-refresh, link handling, back-to-exit, analytics logging and the ad layer. Local HTTP
 * servers for ads and click stats start before each test and stop after it. The loaded page is
 * never really fetched, so the tests call the WebView clients' callbacks by hand to move the
 * activity along.
 */
package com.solnonia.netpack;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solnonia.lanrenyingyuan.R;
import com.solnonia.netpack.bean.AdBean;
import com.solnonia.netpack.utils.AdUtils;
import com.solnonia.netpack.widget.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.AdServices;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The start URL the activity must load. Tests also pass it to onPageFinished, and it is the
     * source expected in click reports.
     */
    private static final String HOME = "http://www.site.example/";
    private AdServices mServices;

    @Before
    public void startServices() throws Exception {
        // The counters are static and outlive a test, so they are cleared first, before any
        // request can be counted.
        AdServices.SERVED.clear();
        AdServices.CLICKS.clear();
        mServices = new AdServices("stubs/ads");
    }

    @After
    public void stopServices() throws Exception {
        // Waiting first lets background requests that are still queued run against live servers,
        // not closed ones.
        awaitBackground();
        mServices.stop();
    }

    /** Starts the app as its launcher does. */
    private static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solnonia.lanrenyingyuan");
        // Also checks that the manifest's launcher entry resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView web(MainActivity activity) {
        // The cast assumes the X5 view wraps a system WebView here, so Robolectric's shadow can
        // read its clients and its last loaded URL.
        return (WebView) ((X5WebView) activity.findViewById(R.id.x5_webView)).getView();
    }

    private static void finishPage(MainActivity activity) {
        // Robolectric loads no real page, so the finish callback has to be called by hand.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), HOME);
    }

    /** Lets the queued AsyncTasks finish and their results reach the main thread. */
    private static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this countDown runs only
        // after every AsyncTask queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the onPostExecute callbacks those tasks posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private static void saveAd(String url) {
        // Builds an AdBean holding a single entry. The url goes into the JSON text unescaped, so
        // it must not contain quotes.
        AdUtils.saveAd(new Gson().fromJson("{\"data\":[{\"url\":\"" + url + "\"}]}", AdBean.class));
    }

    @Test
    public void startLoadsHomePageUntilHalfProgressOrFinish() {
        MainActivity activity = launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        assertEquals(HOME, shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(swipe.isRefreshing());
        // The spinner stops at a progress of 50 and not before: at 49 it still spins, at 50 it
        // stops.
        shadowOf(web(activity)).getWebChromeClient().onProgressChanged(web(activity), 49);
        assertTrue(swipe.isRefreshing());
        shadowOf(web(activity)).getWebChromeClient().onProgressChanged(web(activity), 50);
        assertFalse(swipe.isRefreshing());
        // A finished page must also stop a spinner that was still running.
        swipe.setRefreshing(true);
        finishPage(activity);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refreshReloadsAndSwipeWorksOnlyAtTop() {
        MainActivity activity = launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // Loads some other URL first, so the refresh can be seen to load HOME again.
        web(activity).loadUrl("about:blank");
        activity.onRefresh();
        assertEquals(HOME, shadowOf(web(activity)).getLastLoadedUrl());
        // Pull-to-refresh is allowed only while the page is scrolled to the very top.
        web(activity).scrollTo(0, 100);
        assertFalse(swipe.isEnabled());
        web(activity).scrollTo(0, 0);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void sameSiteLinksOpenNewPagesAndOthersAreSwallowed() {
        MainActivity home = launch();
        android.webkit.WebViewClient client = shadowOf(web(home)).getWebViewClient();
        // Every link is consumed (returns true). mysite.example ends in "site.example" as text but
        // must not count as the same site, and other.example opens nothing.
        assertTrue(client.shouldOverrideUrlLoading(web(home), "http://mysite.example/x"));
        assertTrue(client.shouldOverrideUrlLoading(web(home), "http://www.other.example/x"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web(home), "http://m.site.example/page"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The page built from that intent loads the link instead of HOME.
        MainActivity page = buildActivity(MainActivity.class, next).setup().get();
        assertEquals("http://m.site.example/page", shadowOf(web(page)).getLastLoadedUrl());
        // A page other than home closes on a single back press.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backTwiceOnHomePageExits() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // The first press only shows a toast naming the app.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Netpack"));
        assertFalse(activity.isFinishing());
        // The second press comes right after the first, well inside the exit window.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAndPauseAreReported() {
        // No launcher intent is needed here. Pausing after setup makes both lifecycle reports
        // reach the analytics log.
        buildActivity(MainActivity.class).setup().pause();
        String logs = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(logs, logs.contains("onResume") && logs.contains("onPause"));
    }

    @Test
    public void adIsFetchedSavedShownAndReportsItsClick() throws Exception {
        MainActivity activity = launch();
        // The ad fetch starts when the page finishes and runs in the background.
        finishPage(activity);
        awaitBackground();
        View layer = activity.findViewById(R.id.advice_layer);
        ImageView advices = (ImageView) activity.findViewById(R.id.advices);
        assertEquals(View.VISIBLE, layer.getVisibility());
        List<AdBean.DataBean> saved = AdUtils.getSaveAd().data;
        // The whole fetched list is saved; the served data holds two ads.
        assertEquals(2, saved.size());
        // Either ad may be shown, so the entry whose url matches the layer's tag is taken as the
        // one shown.
        AdBean.DataBean shown = saved.get(saved.get(0).url.equals(layer.getTag()) ? 0 : 1);
        assertEquals(shown.url, layer.getTag());
        // The cover image loads off the main thread, so this polls for up to 100 × 20 ms = 2 s,
        // draining the main looper each time.
        for (int i = 0; i < 100 && advices.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(advices.getDrawable());
        // The cover must be requested from the ad server exactly once.
        assertEquals(Integer.valueOf(1), AdServices.SERVED.get(Uri.parse(shown.cover).getPath()));

        layer.performClick();
        // The click opens the ad's url with an ACTION_VIEW intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shown.url, view.getDataString());
        awaitBackground();
        // The click is reported in the background, with the ad's adkey as sc and the page URL as
        // source.
        assertEquals(Integer.valueOf(1), AdServices.CLICKS.get("sc=" + shown.adkey + " source=" + HOME));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("onEvent click clickGG"));
    }

    @Test
    public void failedFetchShowsSavedAdOrNone() throws Exception {
        // With the servers down, the fetch fails.
        mServices.stop();
        MainActivity activity = launch();
        View layer = activity.findViewById(R.id.advice_layer);
        finishPage(activity);
        awaitBackground();
        // There is no saved ad to fall back on, so the layer stays hidden.
        assertEquals(View.GONE, layer.getVisibility());
        saveAd("http://shop.example/saved");
        // After an ad is saved, the same failed fetch falls back to it.
        finishPage(activity);
        awaitBackground();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals("http://shop.example/saved", layer.getTag());
    }

    @Test
    public void subPageShowsSavedAdWithoutFetching() throws Exception {
        saveAd("http://shop.example/saved");
        MainActivity home = launch();
        // The home page never gets onPageFinished in this test, so any ad request must come from
        // the sub page.
        shadowOf(web(home)).getWebViewClient().shouldOverrideUrlLoading(web(home), "http://m.site.example/page");
        MainActivity page = buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        finishPage(page);
        awaitBackground();
        assertEquals("http://shop.example/saved", page.findViewById(R.id.advice_layer).getTag());
        // The sub page shows the saved ad and never requests the ad list.
        assertNull(AdServices.SERVED.get("/gg.json"));
    }
}
