// Stand-in for the host IDE platform's action group.
package com.intellij.openapi.actionSystem

open class ActionGroup : AnAction()
