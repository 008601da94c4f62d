// Stand-in for the webview plugin's result callback under another name; the work is CallbackFunction's.
package actions

class IndexedAction(kind: Int) : callbacks.CallbackFunction(kind)
