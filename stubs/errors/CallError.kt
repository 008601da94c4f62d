// Stand-in for the library's call and creation errors.
package errors

class CallError(message: String?) : Exception(message)

class CreationError(message: String?) : Exception(message)
