/*
 * Tests whether a value is an instance of a KClass, and builds TypeInfo with kClass placed first.
 */
package typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

internal fun Any.isOfType(type: KClass<*>): Boolean {
    return type.java.isInstance(this)
}

internal fun createTypeInfo(
    reifiedType: Type,
    kClass: KClass<*>,
    kotlinType: KType?
): TypeInfo {
    return TypeInfo(kClass, reifiedType, kotlinType)
}
