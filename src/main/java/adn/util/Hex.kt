/*
 * Converts bytes to uppercase hex, two characters per byte.
 */
package adn.util

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHexString(): String {
    val out = CharArray(size * 2)
    for (i in indices) {
        // The mask maps negative bytes into 0..255, so -1 becomes 255 and is written as FF.
        val v = this[i].toInt() and 0xFF
        out[i * 2] = HEX_DIGITS[v ushr 4]
        out[i * 2 + 1] = HEX_DIGITS[v and 0x0F]
    }
    return String(out)
}
