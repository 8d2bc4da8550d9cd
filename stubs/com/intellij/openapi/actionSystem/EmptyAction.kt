// Stand-in for the host IDE platform's placeholder action that does nothing.
package com.intellij.openapi.actionSystem

class EmptyAction : AnAction()
