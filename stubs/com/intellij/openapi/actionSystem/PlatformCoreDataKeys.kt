// Stand-in for the host IDE platform's core data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.module.Module

object PlatformCoreDataKeys {
    @JvmField val MODULE = DataKey.create<Module>("module")
}
