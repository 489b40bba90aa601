/*
 * Handles an a_2 by returning whatever the supplied produceNewData function builds from it.
 */
// datastore declares CorruptionHandler internal; its own handlers implement it as this one does.
@file:Suppress("INVISIBLE_REFERENCE")

package data.store

import androidx.datastore.core.CorruptionException as a_2
import androidx.datastore.core.CorruptionHandler as b_2
import java.io.IOException

internal class TransformingHandler<T>(
    private val produceNewData: (a_2) -> T
) : b_2<T> {
    @Throws(IOException::class)
    override suspend fun handleCorruption(ex: a_2): T = produceNewData(ex)
}
