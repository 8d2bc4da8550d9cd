package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in the holder's user data under a key named after the property. */
fun <T> userData(): PropertyDelegateProvider<Any?, ReadWriteProperty<UserDataHolder, T?>> = PropertyDelegateProvider { _, property ->
  val key = Key.create<T>(property.name)
  // One key per delegated property, made when the delegate is provided; unset values read as null.
  object : ReadWriteProperty<UserDataHolder, T?> {
    override fun getValue(thisRef: UserDataHolder, property: KProperty<*>): T? = thisRef.getUserData(key)
    override fun setValue(thisRef: UserDataHolder, property: KProperty<*>, value: T?) = thisRef.putUserData(key, value)
  }
}
