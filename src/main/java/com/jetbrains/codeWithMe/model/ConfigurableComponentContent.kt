/*
 * Base of the kinds of content a settings page can hold.
 */
package com.jetbrains.codeWithMe.model

abstract class ConfigurableComponentContent
