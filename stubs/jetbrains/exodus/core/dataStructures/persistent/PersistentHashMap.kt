// Stand-in for Xodus' persistent hash map: readers see the current version, a writer changes a copy and makes it current.
package jetbrains.exodus.core.dataStructures.persistent

class PersistentHashMap<K, V> {
    @Volatile
    private var version: Map<K, V> = emptyMap()

    /** The current version, unchanged by later writes. */
    val current: Map<K, V> get() = version

    fun beginWrite() = MutableMap()

    /** A copy of the current version; [endWrite] makes it current. */
    inner class MutableMap {
        private val copy = HashMap(version)

        operator fun get(key: K): V? = copy[key]

        fun put(key: K, value: V) {
            copy[key] = value
        }

        fun removeKey(key: K) {
            copy.remove(key)
        }

        fun endWrite(): Boolean {
            version = copy
            return true
        }
    }
}
