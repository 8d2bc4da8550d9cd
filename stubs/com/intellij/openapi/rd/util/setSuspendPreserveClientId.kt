// Stand-in for the host IDE platform's call handler that runs under the client id current when it is set.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.withContext

fun <TReq, TRes> RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
    val clientId = ClientId.current
    setSuspend { lifetime, request -> withContext(clientId.asContextElement()) { handler(lifetime, request) } }
}
