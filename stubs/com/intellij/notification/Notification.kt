// Stand-in for the host IDE platform's notification (balloon / tool window entry).
package com.intellij.notification

class Notification(val groupId: String, val title: String, val content: String)
