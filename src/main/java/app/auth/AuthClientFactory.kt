/*
 * Builds an authorization client from a Context: invoking FACTORY with a Context returns a new
 * AuthClientImpl with default AuthOptions. The constructor arguments only feed
 * FunctionReferenceImpl's reflection metadata, which names IdentityApi.getAuthorizationClient.
 */
package app.auth

import android.content.Context

import identity.AuthOptions
import identity.IdentityApi
import kotlin.jvm.internal.FunctionReferenceImpl
import signin.AuthClientImpl

class AuthClientFactory(
    arity: Int,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : FunctionReferenceImpl(arity, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-Context argument fails this cast with an exception.
        val context = value as Context
        return AuthClientImpl(context, AuthOptions())
    }

    companion object {
        @JvmField
        val FACTORY = AuthClientFactory(
            1,
            IdentityApi::class.java,
            "getAuthorizationClient",
            "getAuthorizationClient(Landroid/content/Context;)Lcom/google/android/gms/auth/api/identity/AuthorizationClient;",
            0
        )
    }
}
