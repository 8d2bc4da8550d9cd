// Stand-in for the host IDE platform's popup title button.
package com.intellij.ui

interface ActiveComponent
