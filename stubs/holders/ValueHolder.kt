// Stand-in for the library's mutable value holder.
package holders

class ValueHolder(var value: Any?)
