// Stand-in for the webview plug-in's WebViewClient that reports to Dart.
package webview;

import android.webkit.WebViewClient;

public class WebViewClientBridge extends WebViewClient {
    public final WebViewClientApi api;

    public WebViewClientBridge(WebViewClientApi api) {
        this.api = api;
    }
}
