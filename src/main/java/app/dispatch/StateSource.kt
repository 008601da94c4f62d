package app.dispatch

import java.util.concurrent.atomic.AtomicReference

/** Resolves the state of a holder under [options]; TaskRunner kind 1 keeps the result in [pendingState]. */
class StateSource(val options: Any?, private val resolver: (util.Holder, Any?, Int) -> Any?) {
  val pendingState = AtomicReference<Any?>()

  fun resolve(holder: util.Holder, options: Any?, flags: Int): Any? = resolver(holder, options, flags)
}
