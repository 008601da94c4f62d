// Stand-in for the player library's condition variable.
package n1

import android.os.ConditionVariable

class e_2 : ConditionVariable() {
    fun c() = open()
}
