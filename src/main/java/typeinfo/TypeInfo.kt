/*
 * Bundles a KClass, its reflection Type and an optional KType.
 */
package typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

internal data class TypeInfo(
    val type: KClass<*>,
    val reifiedType: Type,
    val kotlinType: KType?
)
