package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;
import app.browser2.WebViewSetup;
import config.AppConfig;

public final class BrowserWebClient2 extends WebViewClient {
    // 0: owner is a WebBrowserActivity, otherwise a WebViewSetup
    public final int kind;
    public final Object owner;

    public static void ignore(String first, String second) {
    }

    public BrowserWebClient2(int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
        emptyString();
    }

    public static String decodeScript(String encoded) {
        int flags = 0;
        String segment;
        try {
            String decoded = new String(Base64.decode(encoded, flags));
            emptyString();
            ignore("", "");
            segment = decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        return segment.replace("\\\'", "\'").replace("", "\n").replace("", "");
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            case 0: {
                WebBrowserActivity activity = (WebBrowserActivity) owner;
                boolean handled = true;
                if (WebBrowserActivity.isWebUrl(activity, url.toLowerCase())) {
                    String exceptions = AppConfig.inAppUrls;
                    emptyString();
                    Looper.getMainLooper();
                    if (!exceptions.equals("")) {
                        emptyString();
                        ignore(",", ",");
                        boolean found = false;
                        for (String item : exceptions.split(",")) {
                            if (url.toLowerCase().contains(item.toLowerCase())) {
                                found = true;
                                break;
                            }
                        }
                        // URLs matching none of the listed patterns leave the app
                        if (!found) {
                            WebBrowserActivity.shareUrl(activity.activity, url);
                            return true;
                        }
                    }
                    handled = false;
                } else {
                    WebBrowserActivity.openExternalUrl(activity, url);
                }
                return handled;
            }

            default: {
                loadInWebView: {
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyString();
                        ignore("", "");
                        if (url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        if (url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        ignore("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        startsWith = url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")));
                    } catch (Exception ignored) {
                        break loadInWebView;
                    }
                    emptyString();
                    String prefix = EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript(""));
                    try {
                        if (!startsWith) {
                            emptyString();
                            if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                emptyString();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    ignore("", "");
                                    if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                        emptyString();
                                        ignore("", "");
                                        if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                            emptyString();
                                            ignore("", "");
                                            if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                                emptyString();
                                                if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                                    emptyString();
                                                    if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))
                                                            && !url.startsWith(prefix)) {
                                                        emptyString();
                                                        ignore("", "");
                                                        if (!url.startsWith(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(prefix);
                        emptyString();
                        Intent intent = new Intent(EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript("")), uri);
                        ((WebViewSetup) owner).context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                        // fall back to loading inside the WebView
                    }
                }
                WebViewSetup setup = (WebViewSetup) owner;
                setup.progress = 0;
                ProgressBar progressBar = setup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                setup.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 1: {
                WebBrowserActivity activity = ((WebViewSetup) owner).activity;
                if (activity != null) {
                    activity.showTitle(url);
                }
                emptyString();
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                emptyString();
                return;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0: {
                super.onPageFinished(view, url);
                WebBrowserActivity activity = (WebBrowserActivity) owner;
                activity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                emptyString();
                String extra = "";
                ignore("", "");
                if (!"".equals(AppConfig.pageFinishedScript)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.pageFinishedScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    emptyString();
                    ignore("", "");
                    String scripts3 = EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript(""));
                    activity.systemWebView.evaluateJavascript(scripts3, null);
                }
                emptyString();
                ignore("", "");
                String decoded = EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript(""));
                if (AppConfig.extraScriptEnabled) {
                    emptyString();
                    extra = EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript(""));
                }
                emptyString();
                String finalScript = decoded + extra + EncodedStringDecoder.decodeString(BrowserWebClient2.decodeScript(""));
                activity.systemWebView.evaluateJavascript(finalScript, null);
                emptyString();
                return;
            }
            default: {
                WebViewSetup setup = (WebViewSetup) owner;
                setup.progressBar.setVisibility(View.GONE);
                setup.webView.setVisibility(View.VISIBLE);
                WebBrowserActivity activity = setup.activity;
                if (activity != null) {
                    activity.showTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (kind) {
            case 1:
                super.onLoadResource(view, url);
                emptyString();
                return;
            default:
                super.onLoadResource(view, url);
                emptyString();
                return;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (kind) {
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse resp = super.shouldInterceptRequest(view, url);
                emptyString();
                return resp;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (kind) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (kind) {
            case 1:
                handler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                emptyString();
                return;
        }
    }
}
