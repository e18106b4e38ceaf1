/*
 * Exposes openUrl to JavaScript in a WebView that registers this object; openUrl logs the URL to
 * standard output, then opens it with whatever app handles viewing it.
 */
package com.alderen.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class JSHandlerInterface {
    private Context ctx;

    public JSHandlerInterface(Context inCtx) {
        this.ctx = inCtx;
    }

    @JavascriptInterface
    public void openUrl(String url) {
        System.out.println("URL: " + url);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(i);
    }
}
