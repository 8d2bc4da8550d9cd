// Stand-in for the host IDE platform's action that states its remote behaviour.
package com.intellij.openapi.actionSystem.remoting

interface ActionRemoteBehaviorSpecification {
    val behavior: ActionRemoteBehavior?
}
