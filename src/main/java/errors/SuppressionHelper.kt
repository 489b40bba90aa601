/*
 * Attaches suppressed exceptions through Throwable methods that are looked up by reflection once,
 * on first use of ThrowableReflection. It also supplies a SuppressionStrategy factory that
 * subclasses can override.
 */
package errors

import adn.util.compat.SuppressionStrategy
import java.lang.reflect.Method

open class SuppressionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching addSuppressed method was found, the null lookup makes this call do
        // nothing.
        ThrowableReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): SuppressionStrategy = SuppressionStrategy()

    private object ThrowableReflection {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods
            .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.first() == Throwable::class.java }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods
            .firstOrNull { it.name == "getSuppressed" }
    }
}
