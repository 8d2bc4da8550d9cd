// Stand-in for the host IDE platform's shortcuts to the application.
@file:JvmName("ApplicationUtil")

package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

@get:JvmName("application")
val application: Application get() = ApplicationManager.getApplication()

fun getApplication(): Application = ApplicationManager.getApplication()
