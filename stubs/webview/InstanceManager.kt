// Stand-in for the webview plugin's instance manager, which pairs host objects with Dart ids.
package webview

import android.os.Handler
import android.os.Looper
import app.dispatch.DispatchTask
import messaging.Messenger
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.function.Supplier

class InstanceReference(referent: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(referent, queue)

/** Told when an instance is collected. */
class InstanceCallbacks(val api: Any?)

class InstanceManagerApi(val messenger: Messenger) {
    companion object {
        private val codec = channel.StandardCodec(null)

        @JvmField
        val codecProvider = Supplier<Any> { codec }
    }
}

/** Keeps ids for instances, weakly, and strongly until Dart lets go; collected ones are cleaned up every [cleanupInterval] ms. */
open class InstanceManager(api: Any?) {
    val callbacks = InstanceCallbacks(api)
    @Volatile
    var closed = false
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds: MutableMap<InstanceReference, Long> = HashMap()
    val weakInstances: MutableMap<Long, InstanceReference> = HashMap()
    val strongInstances: MutableMap<Long, Any> = HashMap()
    val handler = Handler(Looper.getMainLooper())
    val cleanupTask: Runnable = DispatchTask(this, 27)
    val cleanupInterval = 3000L
    private var nextId = 65536L

    init {
        handler.postDelayed(cleanupTask, cleanupInterval)
    }

    fun containsInstance(instance: Any?): Boolean = idOf(instance) != null

    fun addInstance(instance: Any, identifier: Long) {
        val reference = InstanceReference(instance, referenceQueue)
        referenceIds[reference] = identifier
        weakInstances[identifier] = reference
        strongInstances[identifier] = instance
    }

    fun addHostCreatedInstance(instance: Any): Long = nextId++.also { addInstance(instance, it) }

    fun getIdentifierForStrongReference(instance: Any?): Long? =
        idOf(instance)?.also { strongInstances[it] = instance!! }

    fun getInstance(identifier: Long): Any? = weakInstances[identifier]?.get()

    fun close() {
        handler.removeCallbacks(cleanupTask)
        closed = true
    }

    private fun idOf(instance: Any?) = weakInstances.entries.firstOrNull { it.value.get() === instance }?.key
}

/** The instance manager under the name the JavaScript channel uses. */
class InstanceRegistry(api: Any?) : InstanceManager(api) {
    fun contains(instance: Any): Boolean = containsInstance(instance)

    fun add(instance: Any, identifier: Long) = addInstance(instance, identifier)
}
