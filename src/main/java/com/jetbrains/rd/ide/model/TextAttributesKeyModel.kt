/*
 * Names a text attributes key by its external name only.
 */
package com.jetbrains.rd.ide.model

data class TextAttributesKeyModel(val externalName: String)
