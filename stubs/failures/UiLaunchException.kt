// Stand-in for the credential library's UI launch error.
package failures

class UiLaunchException(message: String) : Exception(message)
