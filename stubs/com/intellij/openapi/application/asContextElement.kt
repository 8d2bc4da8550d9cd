// Stand-in for the host IDE platform's coroutine context of a modality state (no modality here).
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
