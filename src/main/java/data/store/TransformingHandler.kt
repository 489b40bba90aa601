/*
 * Handles an CorruptionException by returning whatever the supplied produceNewData function builds from it.
 */
// datastore declares CorruptionHandler internal; its own handlers implement it as this one does.
@file:Suppress("INVISIBLE_REFERENCE")

package data.store

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler
import java.io.IOException

internal class TransformingHandler<T>(
    private val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    @Throws(IOException::class)
    override suspend fun handleCorruption(ex: CorruptionException): T = produceNewData(ex)
}
