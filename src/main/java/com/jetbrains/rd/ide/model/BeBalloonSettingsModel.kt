/*
 * Balloon settings, holding a title that may be null.
 */
package com.jetbrains.rd.ide.model

data class BeBalloonSettingsModel(val title: String?)
