/*
 * Handles an a_2 by returning whatever the supplied produceNewData function builds from it.
 */
package data.store

import d0.a_2
import d0.b_2
import java.io.IOException

internal class TransformingHandler<T>(
    private val produceNewData: (a_2) -> T
) : b_2<T> {
    @Throws(IOException::class)
    override suspend fun a(ex: a_2): T = produceNewData(ex)
}
