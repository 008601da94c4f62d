// Stand-in for the webview plug-in's WebViewClient channel API.
package webview;

import app.bridge.ComponentState;

public class WebViewClientApi {
    public final ComponentState registrar;

    public WebViewClientApi(ComponentState registrar) {
        this.registrar = registrar;
    }
}
