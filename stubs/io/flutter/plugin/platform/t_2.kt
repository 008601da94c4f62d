// Stand-in for a Flutter platform view class under its shrunk name.
package io.flutter.plugin.platform

class t_2 {
    var flag = false
        private set

    fun d(flag: Boolean) {
        this.flag = flag
    }
}
