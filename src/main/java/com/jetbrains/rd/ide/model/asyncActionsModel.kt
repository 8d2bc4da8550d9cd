/*
 * Gives each protocol one AsyncActionsModel, created on first access and reused afterwards.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.Protocol

val Protocol.asyncActionsModel: AsyncActionsModel get() = getOrCreateExtension(AsyncActionsModel::class) { AsyncActionsModel() }
