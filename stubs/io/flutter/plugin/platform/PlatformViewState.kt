// Stand-in for a Flutter platform view class.
package io.flutter.plugin.platform

class PlatformViewState {
    var flag = false
        private set

    fun applyFlag(flag: Boolean) {
        this.flag = flag
    }
}
