// Stand-in for the Razorpay Flutter plugin's delegate.
package com.razorpay.razorpay_flutter

import channel.Reply

/** Sends payment results to the pending Flutter reply. */
class RazorpayDelegate(private val reply: Reply) {
    companion object {
        @JvmStatic
        fun sendReply(delegate: RazorpayDelegate, payment: String?) = delegate.reply.reply(payment)
    }
}
