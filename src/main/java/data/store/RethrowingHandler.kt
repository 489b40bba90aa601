/*
 * Handles an CorruptionException by rethrowing it, never producing a T.
 */
// datastore declares CorruptionHandler internal; its own handlers implement it as this one does.
@file:Suppress("INVISIBLE_REFERENCE")

package data.store

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

internal class RethrowingHandler<T> : CorruptionHandler<T> {
    @Throws(CorruptionException::class)
    override suspend fun handleCorruption(ex: CorruptionException): T = throw ex
}
