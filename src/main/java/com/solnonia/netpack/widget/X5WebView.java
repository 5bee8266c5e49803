/*
 * Extends the SDK's WebView in two ways. It turns on JavaScript for every instance built through
 * the (Context, AttributeSet) constructor, which is the one used when inflating from layout XML.
 * It also passes each scroll change on to at most one registered listener, with the new left and
 * top offsets; the old offsets are dropped.
 */
package com.solnonia.netpack.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * This is the only constructor, so code can only create the view with an AttributeSet, for
     * example by inflating it.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling can happen before a listener is set, and setting null removes the listener, so
        // a missing one is skipped.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
