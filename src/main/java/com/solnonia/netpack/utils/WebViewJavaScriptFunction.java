/*
 * Declares a single callback that receives one string tag.
 */
package com.solnonia.netpack.utils;

public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
