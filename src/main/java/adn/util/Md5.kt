/*
 * Hashes a string's UTF-8 bytes with MD5 and returns uppercase hex.
 */
package adn.util

import java.security.MessageDigest

fun String.md5Hex(): String =
    MessageDigest.getInstance("MD5")
        .digest(this.toByteArray(Charsets.UTF_8))
        .toHexString()
