// Stand-in for the messaging library's intent handler and task body.
package c8

import android.content.Intent

fun interface j_2 {
    fun a(intent: Intent?)
}

fun interface v {
    fun a(): Any?
}
