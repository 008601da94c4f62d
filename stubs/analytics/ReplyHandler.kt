// Stand-in for the webview plugin's reply handler under another name; the work is webview.ReplyHandler's.
package analytics

import messaging.MessageChannel

class ReplyHandler(callback: Any?, kind: Int) : webview.ReplyHandler(callback, kind), MessageChannel.Reply
