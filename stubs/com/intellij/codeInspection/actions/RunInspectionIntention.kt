// Stand-in for the host IDE platform's intention that runs an inspection over a scope.
package com.intellij.codeInspection.actions

import com.intellij.codeInsight.intention.IntentionAction

abstract class RunInspectionIntention : IntentionAction
