/*
 * Handles an a_2 by rethrowing it, never producing a T.
 */
package data.store

import d0.a_2
import d0.b_2

internal class RethrowingHandler<T> : b_2<T> {
    @Throws(a_2::class)
    override suspend fun a(ex: a_2): T = throw ex
}
