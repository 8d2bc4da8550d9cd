// Stand-in for the host IDE platform's paste handler of an action.
package com.intellij.ide

interface PasteProvider
