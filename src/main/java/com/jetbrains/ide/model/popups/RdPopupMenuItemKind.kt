/*
 * Category of a popup menu item, given in each item's kind field.
 */
package com.jetbrains.ide.model.popups

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }
