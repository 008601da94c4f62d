/*
 * Defers one of three actions until invoke, chosen by kind: calling a stored function on a Ref's
 * current element, opening private SharedPreferences named by arg, or locating a Descriptor's
 * DataStore file.
 */
package app.storage

import android.content.Context

import java.io.File

import kotlin.Unit
import kotlin.jvm.internal.Ref
import prefs.Descriptor

class PrefsSupplier(
    val kind: Int,
    val context: Any,
    val arg: Any
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                (context as Function1<Any?, Any?>).invoke((arg as Ref.ObjectRef<*>).element)
                Unit
            }
            1 -> {
                (context as Context).getSharedPreferences(arg as String, Context.MODE_PRIVATE)
            }
            else -> {
                val ctx = context as Context
                // A descriptor named settings yields datastore/settings.preferences_pb under the
                // application's files directory.
                val suffix = (arg as Descriptor).name + ".preferences_pb"
                File(ctx.getApplicationContext().getFilesDir(), "datastore/" + suffix)
            }
        }
    }
}
