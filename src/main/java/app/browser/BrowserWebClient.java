/*
 * Adapts one X5 WebView client to two hosts, chosen by kind: the callbacks cast target to a
 * WebBrowserActivity on the kind 0 paths and to a WebViewSetup2 on the other paths. For the
 * activity host, each finished page schedules a timer message and refreshes navigation buttons. It
 * may also sample a status-bar colour from the rendered page, and it runs a configured script, a
 * default script and a combined script built from decoded strings. Navigation for that host keeps
 * a URL in the view, shares it or opens it externally, depending on AppConfig.inAppUrls. For the
 * setup host, page start and finish drive the title and progress bar, SSL errors cancel the load,
 * and URLs with listed prefixes are sent out as an Intent. unpackString and
 * EncodedStringDecoder.decodeString together produce every embedded script and prefix.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.PixelHelper;

import app.boot.EncodedStringDecoder;
import app.boot.WebBrowserActivity;
import app.browser2.WebViewSetup2;
import config.AppConfig;

public final class BrowserWebClient extends WebViewClient {
    /**
     * Only the values 0 and 1 are tested by name, and the default branches differ from callback to
     * callback: some expect a WebViewSetup2 target and some just forward to super, so any other
     * value mixes the two behaviours.
     */
    public final int kind;
    /**
     * Each callback casts this to the type its branch expects, so a target of the wrong type
     * throws ClassCastException at that cast.
     */
    public final Object target;

    public BrowserWebClient(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
        emptyString();
    }

    // Decodes Base64 text, takes its second delimited part and unescapes it.
    // Returns the input unchanged when it cannot be decoded.
    public static String unpackString(String encodedString) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input as it was.
            byte[] decodedBytes = Base64.decode(encodedString, 0);
            SystemClock.elapsedRealtime();
            String decoded = new String(decodedBytes);
            emptyString();
            ignore("", "");
            String[] split = decoded.split("");
            Parcel.obtain();
            // Taking index 1 throws ArrayIndexOutOfBoundsException when the split yields fewer
            // than two parts, which also ends in the catch branch.
            payload = split[1];
        } catch (Exception e) {
            emptyString();
            return encodedString;
        }
        Locale.getDefault();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        SystemClock.uptimeMillis();
        // The three replacements run in sequence, each on the previous result, starting with
        // turning escaped quotes into plain quotes.
        String unescaped = payload.replace("\\'", "'");
        TimeUnit.values();
        emptyString();
        ignore("", "");
        emptyString();
        Collections.emptySet();
        String withLineBreaks = unescaped.replace("", "\n");
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        ignore("", "");
        String result = withLineBreaks.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        return result;
    }

    /**
     * Does nothing; every call site passes literals and nothing depends on it.
     */
    public static void ignore(String str, String str2) {
    }

    /**
     * Returns a constant, and every caller discards the value.
     */
    public static String emptyString() {
        return "";
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        // Both branches only forward to super, so kind makes no difference here.
        switch (kind) {
            case 1:
                super.onLoadResource(webView, url);
                emptyString();
                break;
            default:
                super.onLoadResource(webView, url);
                emptyString();
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (kind) {
            case 0:
                super.onPageFinished(webView, url);
                String statusBarColor = AppConfig.statusBarColor;
                emptyString();
                String extraScript = "";
                ignore("", "");
                // Without a configured colour, sample one from the rendered page
                if ("".equals(statusBarColor)) {
                    // The drawing cache can be null, and sampling is then skipped, leaving the
                    // status bar colour unchanged.
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        // Samples the pixel at x=100, y=3, just below the top edge; getPixel
                        // throws IllegalArgumentException if the bitmap is under 101 pixels wide
                        // or under 4 pixels tall.
                        int pixel = drawingCache.getPixel(100, 3);
                        PixelHelper.applyPixelColor((WebBrowserActivity) target, pixel);
                    }
                }
                WebBrowserActivity browserActivity = (WebBrowserActivity) target;
                // Queues message 0 five seconds after every finished page; nothing here removes
                // earlier messages, so rapid page loads queue several.
                browserActivity.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, parsed and compared with 16
                // (JELLY_BEAN).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                String pageFinishedScript = AppConfig.pageFinishedScript;
                // Script order per page: this configured script, then the default script unless
                // skipDefaultScript is set, then one combined script; every result callback is
                // null, so returned values are dropped.
                if (!"".equals(pageFinishedScript)) {
                    browserActivity.x5WebView.evaluateJavascript(pageFinishedScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    emptyString();
                    ignore("", "");
                    String content = unpackString("");
                    browserActivity.x5WebView.evaluateJavascript(EncodedStringDecoder.decodeString(content), null);
                }
                emptyString();
                System.nanoTime();

                String pageScript = EncodedStringDecoder.decodeString(unpackString(""));
                // extraScript stays "" unless extraScriptEnabled, so the combined script is either
                // pageScript + lastScript or pageScript + extraScript + lastScript.
                StringBuilder scripts = new StringBuilder(pageScript);
                if (AppConfig.extraScriptEnabled) {
                    emptyString();
                    System.currentTimeMillis();
                    extraScript = EncodedStringDecoder.decodeString(unpackString(""));
                }
                scripts.append(extraScript);

                emptyString();
                ignore("", "");
                String lastScript = EncodedStringDecoder.decodeString(unpackString(""));
                scripts.append(lastScript);

                String jsCodeFinal = scripts.toString();
                browserActivity.x5WebView.evaluateJavascript(jsCodeFinal, null);
                emptyString();
                break;
            default:
                // Hides the progress bar and reveals the view once loading ends, then shows the
                // page title through the owning activity if one is set.
                WebViewSetup2 webViewSetup = (WebViewSetup2) target;
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                WebBrowserActivity activity = webViewSetup.activity;
                if (activity != null) {
                    String title = webView.getTitle();
                    activity.showTitle(title);
                }
                // Here super runs after the UI updates, whereas the kind 0 branch calls it first.
                super.onPageFinished(webView, url);
                emptyString();
                break;
        }

    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (kind) {
            case 1:
                // Shows the URL as a provisional title; onPageFinished later replaces it with the
                // page title. super is not called on this path.
                WebBrowserActivity activity = ((WebViewSetup2) target).activity;
                if (activity != null) {
                    activity.showTitle(url);
                }
                emptyString();
                break;
            default:
                super.onPageStarted(webView, url, favicon);
                emptyString();
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Both branches are identical, forwarding to super.
        switch (kind) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                break;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                break;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (kind) {
            case 1:
                // For kind 1, cancel() aborts a load whose certificate failed; other kinds defer
                // to the base class.
                sslErrorHandler.cancel();
                emptyString();
                break;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                break;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Returning null lets the WebView fetch the resource itself; other kinds return whatever
        // the base class supplies.
        switch (kind) {
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                emptyString();
                return response;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Kind 1 funnels request-based calls into the String overload so both entry points share
        // one decision path; kind 0 takes the default here and so skips its own String-overload
        // logic.
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (kind) {
            case 0:
                WebBrowserActivity browser = (WebBrowserActivity) target;
                // A non-web URL goes to openExternalUrl, and the method returns true so the view
                // does not load it.
                if (WebBrowserActivity.isWebUrl(browser, url.toLowerCase())) {
                    String keywords = AppConfig.inAppUrls;
                    emptyString();
                    Runtime.getRuntime();
                    // An empty inAppUrls keeps every web URL in the view by returning false.
                    if (!keywords.equals("")) {
                        String urlLower = url.toLowerCase();
                        emptyString();
                        ignore(",", ",");
                        String[] keywordArray = keywords.split(",");
                        int length = keywordArray.length;
                        boolean isOpenUrl = false;
                        for (int i = 0; i < length; i++) {
                            String keyword = keywordArray[i];
                            if (urlLower.contains(keyword.toLowerCase())) {
                                isOpenUrl = true;
                                break;
                            }
                        }
                        if (!isOpenUrl) {
                            // Returning true stops the WebView from loading the URL itself.
                            WebBrowserActivity.shareUrl(browser.activity, url);
                            return true;
                        }
                    }
                    return false;
                } else {
                    WebBrowserActivity.openExternalUrl(browser, url);
                }
                return true;
            default:
                // Every break leaves this block for the code after it, which loads the URL in the
                // view; only the return statements inside skip that.
                loadInWebView: {
                    Uri parse;
                    boolean startsWithFirstPrefix;
                    try {
                        emptyString();
                        Locale.getDefault();
                        // URLs that start with either of two decoded prefixes or with "ftp", or
                        // that have no scheme, load in the view. An exception in any of these
                        // checks does the same.
                        if (url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        ignore("", "");
                        if (url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        ViewConfiguration.getPressedStateDuration();
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        parse = Uri.parse(url);
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        ignore("", "");
                        // This is computed inside the try, so a failure while decoding the prefix
                        // also falls through to loading in the view.
                        startsWithFirstPrefix = url.startsWith(EncodedStringDecoder.decodeString(unpackString("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }
                    emptyString();
                    ignore("", "");
                    String lastPrefix = EncodedStringDecoder.decodeString(unpackString(""));
                    try {
                        // When the URL starts with any prefix along this chain, control passes on
                        // to the Intent launch below instead of the early return.
                        if (!startsWithFirstPrefix) {
                            emptyString();
                            Collections.emptySet();
                            if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                emptyString();
                                VelocityTracker.obtain();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    ignore("", "");
                                    if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                        emptyString();
                                        System.nanoTime();
                                        if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                            emptyString();
                                            ignore("", "");
                                            if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                                emptyString();
                                                ignore("", "");
                                                if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                                    emptyString();
                                                    ignore("", "");
                                                    if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        emptyString();
                                                        ViewConfiguration.getLongPressTimeout();
                                                        if (!url.startsWith(EncodedStringDecoder.decodeString(unpackString("")))) {
                                                            // Unknown schemes are neither loaded nor handed on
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
                        url.startsWith(lastPrefix);
                        emptyString();
                        ignore("", "");
                        // Builds an Intent from a decoded action and the parsed Uri, where parse
                        // was always set by the first try. If startActivity throws, for example
                        // ActivityNotFoundException, the catch falls through to loading in the
                        // view.
                        String action = EncodedStringDecoder.decodeString(unpackString(""));
                        Intent parseUri = new Intent(action, parse);
                        ((WebViewSetup2) target).context.startActivity(parseUri);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the URL in the WebView
                    }
                }
                // Resets progress to 0, shows the bar and animates it toward 95, leaving the rest
                // to onPageFinished, which hides the bar. Returning false lets the WebView load
                // the URL.
                WebViewSetup2 webViewSetup = (WebViewSetup2) target;
                webViewSetup.progress = 0;
                webViewSetup.progressBar.setProgress(0);
                webViewSetup.progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
        }
    }
}
