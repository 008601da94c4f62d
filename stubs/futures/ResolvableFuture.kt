// Stand-in for the futures library's settable future.
package futures

class ResolvableFuture<V> : AbstractResolvableFuture<V>()
