// Stand-in for the host IDE platform's lightweight window (popups, balloons).
package com.intellij.openapi.ui.popup

interface LightweightWindow
