// Stand-in for the host IDE platform's background updater of a list component.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T>
