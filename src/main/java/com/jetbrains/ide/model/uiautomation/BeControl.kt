package com.jetbrains.ide.model.uiautomation

/** A control shown by the client. */
abstract class BeControl
