// Stand-in for the webview plugin's reply handler under another name; the work is webview.ReplyHandler's.
package replies

class ReplyHandler(callback: Any?, kind: Int) : webview.ReplyHandler(callback, kind), channels.Events.Reply
