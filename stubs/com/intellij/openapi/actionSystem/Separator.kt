// Stand-in for the host IDE platform's separator between actions.
package com.intellij.openapi.actionSystem

class Separator : AnAction()
