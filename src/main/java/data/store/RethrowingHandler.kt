/*
 * Handles an a_2 by rethrowing it, never producing a T.
 */
// datastore declares CorruptionHandler internal; its own handlers implement it as this one does.
@file:Suppress("INVISIBLE_REFERENCE")

package data.store

import androidx.datastore.core.CorruptionException as a_2
import androidx.datastore.core.CorruptionHandler as b_2

internal class RethrowingHandler<T> : b_2<T> {
    @Throws(a_2::class)
    override suspend fun handleCorruption(ex: a_2): T = throw ex
}
