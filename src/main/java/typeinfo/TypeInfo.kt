/*
 * Bundles a d_2 class, its reflection Type and an optional o_2.
 */
package typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass as d_2
import kotlin.reflect.KType as o_2

internal data class TypeInfo(
    val type: d_2<*>,
    val reifiedType: Type,
    val kotlinType: o_2?
)
