/*
 * A notification: its group id, title and content text.
 */
package com.jetbrains.rd.ide.model

data class NotificationData(val groupId: String, val title: String, val content: String)
