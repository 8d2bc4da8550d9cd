// Stand-in for the host IDE platform's action merged with its front-end counterpart by id.
package com.intellij.openapi.actionSystem.remoting

interface ActionWithMergeId {
    val mergeId: String
}
