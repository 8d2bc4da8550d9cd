/*
 * The lux adapter of a dialog, which also tells whether that dialog is modal.
 */
package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dialog

class LuxDialogAdapter(private val dialog: Dialog, lifetime: Lifetime) : LuxComponentAdapter(dialog, lifetime) {
    val isModal: Boolean get() = dialog.isModal
}
