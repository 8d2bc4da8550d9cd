package com.jetbrains.rd.platform.util

object TreeTraverse {
    /** [node] and its ancestors, nearest first. */
    fun <T : Any> pathToRoot(node: T, parent: (T) -> T?): Sequence<T> = generateSequence(node, parent)

    /** [root] and all nodes below it, depth first. */
    fun <T> descendantsDfs(root: T, children: (T) -> Sequence<T>): Sequence<T> = sequence {
        yield(root)
        // Lazy: a child's whole subtree is yielded before the next child is asked for.
        for (child in children(root)) yieldAll(descendantsDfs(child, children))
    }
}
