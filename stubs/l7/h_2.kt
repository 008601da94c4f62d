// Stand-in for the futures library's settable future.
package l7

class h_2<V> : r.h_2<V>()
