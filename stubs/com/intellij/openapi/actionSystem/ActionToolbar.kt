// Stand-in for the host IDE platform's action toolbar.
package com.intellij.openapi.actionSystem

interface ActionToolbar
