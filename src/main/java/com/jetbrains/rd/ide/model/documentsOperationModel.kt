/*
 * Gives each protocol one DocumentsOperationModel, created on first access and reused afterwards.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.Protocol

val Protocol.documentsOperationModel: DocumentsOperationModel
  get() = getOrCreateExtension(DocumentsOperationModel::class) { DocumentsOperationModel() }
