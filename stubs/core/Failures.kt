// Stand-in for the library helpers that box a failed kotlin.Result.
package core

object Failures {
    @JvmStatic
    fun create(error: Throwable): Any = Result.failure<Unit>(error)
}

object StringFormats {
    @JvmStatic
    fun failure(error: Throwable): Any = Failures.create(error)
}
