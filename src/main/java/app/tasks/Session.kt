package app.tasks

import android.os.Handler
import player.Gate
import player.Shell
import player.Trampoline

/** The player state a session works on. */
class SessionState(val player: Shell)

/** Posts the session's player events to [handler], where a [TaskRunner] runs each one. */
class Session(val holder: SessionState, private val handler: Handler) {
    fun disabled(gate: Gate) = handler.post(TaskRunner(0, this, gate))

    fun deliver(item: Trampoline) = handler.post(TaskRunner(17, this, item))

    fun audioDisabled(gate: Gate) = handler.post(TaskRunner(18, this, gate))
}
