package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

/** Picks parts of a lux window that the client shows as its own controls instead of drawn pixels. */
interface LuxBackendLocalBinder {
    /**
     * ACCEPT_SKIP_SUBTREE makes the adapter call bind and stop descending into the component's
     * children.
     */
    fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

    /**
     * A null result records no binding, yet the subtree stays skipped.
     */
    fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?

    enum class AcceptBehavior { ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

    /** [localControl] is shown by the client in place of [hostComponent]. */
    data class BindingInfo(val localControl: LxLocalBeControl, val hostComponent: JComponent)

    companion object {
        val EP_NAME = ExtensionPointName<LuxBackendLocalBinder>("com.jetbrains.rdserver.lux.localBinder")
    }
}
