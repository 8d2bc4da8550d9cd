// Stand-in for the host IDE platform's copy handler of an action.
package com.intellij.ide

interface CopyProvider
