// Stand-in for the host IDE platform's data keys of the platform UI.
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.vfs.VirtualFile

object PlatformDataKeys {
    @JvmField val COPY_PROVIDER = DataKey.create<CopyProvider>("copyProvider")
    @JvmField val CUT_PROVIDER = DataKey.create<CutProvider>("cutProvider")
    @JvmField val PASTE_PROVIDER = DataKey.create<PasteProvider>("pasteProvider")
    @JvmField val DELETE_ELEMENT_PROVIDER = DataKey.create<DeleteProvider>("deleteElementProvider")
    @JvmField val VIRTUAL_FILE_ARRAY = DataKey.create<Array<out VirtualFile>>("virtualFileArray")
}
