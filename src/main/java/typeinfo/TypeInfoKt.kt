/*
 * Tests whether a value is an instance of a d_2, and builds TypeInfo with kClass placed first.
 */
package typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass as d_2
import kotlin.reflect.KType as o_2

internal fun Any.isOfType(type: d_2<*>): Boolean {
    return type.java.isInstance(this)
}

internal fun createTypeInfo(
    reifiedType: Type,
    kClass: d_2<*>,
    kotlinType: o_2?
): TypeInfo {
    return TypeInfo(kClass, reifiedType, kotlinType)
}
