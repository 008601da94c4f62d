// Stand-in for the rendering engine's entry source and entry.
package engine

interface EntrySource {
    fun createEntry(): Entry?
    fun getKey(): Int
}

class Entry(val value: Any?)
