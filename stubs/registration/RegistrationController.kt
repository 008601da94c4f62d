// Stand-in for the library's registration call controller.
package registration

import callbacks.ResultCallback

class RegistrationController(private val callback: ResultCallback) {
    fun callback() = callback
}
