/*
 * Chooses how a suppressed exception is attached. On SDK 19 or later, or when the level cannot be
 * read, Throwable.addSuppressed is used; otherwise the SuppressionHelper base handles it.
 */
package adn.util.compat

import errors.SuppressionHelper

open class SuppressionStrategy : SuppressionHelper() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // This branch is taken when no level is readable, for example on a plain JVM where the
        // Build class is absent and the lookup yields null.
        if (isSdkAtLeast(levelAtLeast = 19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * True when the SDK level is unknown or at least [levelAtLeast].
     */
    private fun isSdkAtLeast(levelAtLeast: Int): Boolean {
        // The SDK level is resolved once in a nested holder
        return SdkVersionHolder.sdkInt?.let { sdk ->
            sdk >= levelAtLeast
        } ?: true
    }

    private object SdkVersionHolder {
        val sdkInt: Int? = runCatching {
            // Read android.os.Build.VERSION.SDK_INT reflectively
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .let { it as? Int }
        }.getOrNull().run {
            // If reflective access failed or returned no positive level, allow suppression
            this?.takeIf { it > 0 }
        }
    }
}
