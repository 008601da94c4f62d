// Stand-in for the messaging library's intent handler.
package messaging

import android.content.Intent

fun interface IntentHandler {
    fun handle(intent: Intent?)
}
