/*
 * Hangs one RequestResponseModel off a DocumentsOperationModel rather than off the protocol
 * itself.
 */
package com.jetbrains.rd.ide.model

val DocumentsOperationModel.requestResponseModel: RequestResponseModel
  get() = getOrCreateExtension(RequestResponseModel::class) { RequestResponseModel() }
