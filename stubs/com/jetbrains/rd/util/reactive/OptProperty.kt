// Stand-in for the reactive library's optional property: a property that may hold no value yet.
package com.jetbrains.rd.util.reactive

class OptProperty<T : Any> : Property<T?>(null) {
    val valueOrNull: T? get() = value
}
