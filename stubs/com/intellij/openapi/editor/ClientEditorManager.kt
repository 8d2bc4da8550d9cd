// Stand-in for the host IDE platform's editors by client: an editor's client id is kept in its user data.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.util.Key

class ClientEditorManager {
    companion object {
        @JvmField
        val CLIENT_ID: Key<ClientId> = Key.create("CLIENT_ID")

        @JvmStatic
        fun getClientId(editor: Editor): ClientId? = editor.getUserData(CLIENT_ID)
    }
}
