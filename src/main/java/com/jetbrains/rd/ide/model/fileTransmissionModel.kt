/*
 * Gives each protocol one RdFileTransmissionModel, created on first access;
 * FileTransmissionService sends files through it.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.Protocol

val Protocol.fileTransmissionModel: RdFileTransmissionModel
  get() = getOrCreateExtension(RdFileTransmissionModel::class) { RdFileTransmissionModel() }
