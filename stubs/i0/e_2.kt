// Stand-in for androidx.credentials' CredentialManagerCallback.
package i0

interface e_2 {
    fun a(result: Any?)

    fun b(error: Exception)
}
