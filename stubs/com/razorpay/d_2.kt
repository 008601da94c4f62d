// Stand-in for the library's failed-argument helper.
package com.razorpay

object d_2 {
    @JvmStatic
    fun b() {
        throw IllegalArgumentException()
    }
}
