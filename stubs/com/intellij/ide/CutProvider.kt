// Stand-in for the host IDE platform's cut handler of an action.
package com.intellij.ide

interface CutProvider
