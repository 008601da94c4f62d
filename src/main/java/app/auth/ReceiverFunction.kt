/*
 * Holds two unrelated one-argument bodies behind one bound function reference, chosen per instance
 * by kind. Kind 0 turns a Context into a ContextProvider, and any other kind fails the receiver
 * Task with the given Throwable.
 */
package app.auth

import android.content.Context

import async.Task
import callbacks.ProviderFactory
import kotlin.jvm.internal.FunctionReferenceImpl
import providers.ContextProvider

/** Bound function reference whose body is chosen by [kind]. */
class ReceiverFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val context = value as Context
                // The cast only checks that the receiver is a ProviderFactory and throws
                // otherwise; the receiver takes no part in building the result.
                receiver as ProviderFactory
                ContextProvider(context, 2)
            }
            else -> {
                val throwable = value as Throwable
                (receiver as Task).fail(throwable)
                Unit
            }
        }
    }
}
