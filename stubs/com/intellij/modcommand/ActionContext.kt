// Stand-in for the host IDE platform's context of a mod-command action.
package com.intellij.modcommand

class ActionContext
