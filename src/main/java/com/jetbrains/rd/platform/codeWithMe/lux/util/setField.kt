package com.jetbrains.rd.platform.codeWithMe.lux.util

/** Sets the field [name] declared by the class of [target] or one of its superclasses. */
fun setField(target: Any, name: String, value: Any?) {
    // Searches the class, then each superclass; the nearest declaration of the name wins.
    val field = generateSequence<Class<*>>(target.javaClass) { it.superclass }
                    .firstNotNullOfOrNull { cl -> cl.declaredFields.firstOrNull { it.name == name } }
                ?: throw NoSuchFieldException(name)
    field.isAccessible = true
    field.set(target, value)
}
