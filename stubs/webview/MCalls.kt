// Stand-in for the webview plugin's JavaScript channel and its Dart API.
package webview

import app.bridge.ComponentState

class MCalls(val api: ChannelApi)

class ChannelApi(val registrar: ComponentState)
