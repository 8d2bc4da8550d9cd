package com.jetbrains.rd.platform.util

import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Subscribes [handler] to [topic] while [lifetime] lasts. */
fun <L : Any> MessageBus.subscribe(lifetime: Lifetime, topic: Topic<L>, handler: L) =
    connect(lifetime.createNestedDisposable()).subscribe(topic, handler)
