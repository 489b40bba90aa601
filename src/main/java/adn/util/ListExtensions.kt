/*
 * Null-tolerant list joins that always return a non-null list.
 */
package adn.util

fun <T: Any> List<T>?.plusElement(element: T?): List<T> {
    // A null element returns the receiver unchanged, or an empty list when the receiver is also
    // null.
    return element?.let { this.concatLists(listOf(it)) }
        ?: this
        ?: emptyList()
}

fun <T> List<T>?.concatLists(other: List<T>?): List<T> {
    return buildList {
        if (this@concatLists != null) addAll(this@concatLists)
        if (other != null) addAll(other)
    }
}
