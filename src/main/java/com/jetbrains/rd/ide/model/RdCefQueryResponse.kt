/*
 * Base of query answers: RdCefQuerySuccess or RdCefQueryFailure.
 */
package com.jetbrains.rd.ide.model

abstract class RdCefQueryResponse
