/*
 * Settings page content that the client shows as the given control.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl

class BeControlConfigurableComponentContent(val control: BeControl) : ConfigurableComponentContent()
