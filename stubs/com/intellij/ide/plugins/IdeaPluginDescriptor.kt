// Stand-in for the host IDE platform's plugin descriptor.
package com.intellij.ide.plugins

interface IdeaPluginDescriptor
