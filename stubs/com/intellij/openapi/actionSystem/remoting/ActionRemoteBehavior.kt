// Stand-in for the host IDE platform's remote behaviour of an action.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly }
