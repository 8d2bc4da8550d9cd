/*
 * Converts a text attributes key into its protocol model by the key's external name.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.TextAttributesKeyModel

fun TextAttributesKey.toModel() = TextAttributesKeyModel(externalName)
