/*
 * Labels a request as its class's simple name, a '#' and its id, for example "OpenFile#7".
 */
package com.jetbrains.rdserver.requests

import com.jetbrains.rd.ide.model.RdRequestHolder

fun debugString(request: RdRequestHolder): String = "${request.request::class.simpleName}#${request.requestId}"
