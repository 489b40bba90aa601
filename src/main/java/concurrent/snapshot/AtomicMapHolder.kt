/*
 * Reads keys from a volatile map reference, and get returns null for absent keys.
 */
package concurrent.snapshot

internal class AtomicMapHolder<K : Any, V> {

  @Volatile
  private var current: Map<K, V> = mutableMapOf()

  operator fun get(key: K): V? {
    return current[key]
  }

}
