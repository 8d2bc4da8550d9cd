package com.jetbrains.ide.model.uiautomation

/** A control with the popup behaviour (focus, closing) around its content. */
class BeBehaviorControl(val content: BeControl) : BeControl()
