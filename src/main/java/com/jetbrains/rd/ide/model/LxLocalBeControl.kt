package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

/** A part of a lux window that the client shows as its own [control]. */
class LxLocalBeControl(val control: BeControl)
