/*
 * Content for a settings page that has nothing to show.
 */
package com.jetbrains.codeWithMe.model

class EmptyConfigurableComponentContent : ConfigurableComponentContent()
