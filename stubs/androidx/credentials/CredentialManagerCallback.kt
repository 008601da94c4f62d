// Stand-in for androidx.credentials' CredentialManagerCallback.
package androidx.credentials

interface CredentialManagerCallback {
    fun onResult(result: Any?)

    fun onError(error: Exception)
}
