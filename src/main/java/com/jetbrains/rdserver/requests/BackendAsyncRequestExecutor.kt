/*
 * Executes lists of remote requests that arrive on a session's request-response model and fires
 * the matching responses back on the same model. MyModelListener binds the session's executor when
 * the model extension is created. Each incoming RdRequests list is then handled under a mutex on
 * the event dispatch thread by executeRequests. That method wraps the work in client-operation
 * listener callbacks and a markup suppression scoped to a per-batch lifetime. executeRequest runs
 * one request through its delegate inside an accumulating patch session, records a tracing span
 * and turns exceptions into success, retry or failure responses; after each request it publishes
 * the request id so that awaitRequest callers can resume.
 */
package com.jetbrains.rdserver.requests

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ActivityTracker
import com.intellij.ide.IdleTracker
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.adviseSuspendPreserveClientId
import com.intellij.remoteDev.tracing.RequestTelemetryData
import com.intellij.remoteDev.tracing.currentTimeWithAdjustment
import com.intellij.remoteDev.tracing.rdctTracer
import com.intellij.util.ExceptionUtil
import com.intellij.util.SmartList
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.codeWithMe.model.MethodRegistry
import com.jetbrains.rd.ide.model.DocumentsOperationModel
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequestHolder
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.RdRetryResponse
import com.jetbrains.rd.ide.model.RdSuccessResponse
import com.jetbrains.rd.ide.model.RequestResponseModel
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.requestResponseModel
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.ide.requests.PatchEngineFailedException
import com.jetbrains.rd.ide.requests.PatchEngineRetryException
import com.jetbrains.rd.protocol.AppExtListener
import com.jetbrains.rd.tracing.remoteContext
import com.jetbrains.rd.tracing.telemetryMap
import com.jetbrains.rd.tracing.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import com.jetbrains.rdserver.rdPatchHandlers.BackendRdPatchContext
import com.jetbrains.rdserver.rdPatchHandlers.BackendRdPatchHandlerRegistry
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.context.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Per-session service, looked up through getInstance; all of its state is the last processed
 * request id.
 */
class BackendAsyncRequestExecutor(private val session: ClientAppSession) {

  /**
   * Holds the id of the most recently processed request, not a maximum. It starts at -1, so even
   * awaitRequest(0) suspends until a request has been handled.
   */
  private val _lastProcessedRequest = MutableStateFlow(-1L)

  /**
   * Suspends until the last processed id reaches requestId. For example, once request 5 is done,
   * awaitRequest(3) returns at once while awaitRequest(7) keeps waiting.
   */
  suspend fun awaitRequest(requestId: Long) {

    _lastProcessedRequest.first { it >= requestId }
  }

  /**
   * Subscribes for the model's lifetime and handles each batch under the shared mutex, so batches
   * never overlap. backendBound is set only after the handler is installed.
   */
  private fun bindWithModel(lifetime: Lifetime, model: RequestResponseModel) {
    model.requestsWithTime.adviseSuspendPreserveClientId(lifetime) { reqList ->
      mutex.withLock {
        executeRequests(reqList)
      }
    }
    model.backendBound.set(true)
  }

  private suspend fun executeRequests(
    reqList: RdRequests,
  ) {
    // Carries the batch timestamp; its delta adjusts both response times and span timestamps.
    val timestamp = RequestTelemetryData(reqList.timestamp)
    val requests = reqList.requests

    ThreadingAssertions.assertEventDispatchThread()
    // Per-batch lifetime given to the context; the outer finally terminates it even on exceptions,
    // which ends the markup suppression and anything else bound to it.
    val def = LifetimeDefinition()

    try {
      val context = RequestExecutionContext(session, timestamp, def.lifetime)

      val isBatch = requests.size > 1
      // An empty request list makes isBatch false, so single() throws here, before any listener is
      // called.
      val operationName = if (isBatch) "" else debugString(requests.single())

      val backendClientOperationListener =
        application.messageBus.syncPublisher(BackendClientOperationListener.TOPIC)
      try {
        backendClientOperationListener.beforeClientOperation(session, operationName)
        // Markup suppression lasts exactly as long as the batch lifetime.
        BackendMarkupSuppressors.getInstance(context.appSession).globalSuppressor.suppress(context.lifetime, "")

        if (!isBatch) {
          // inBatchContext is false, so a retry exception produces an RdRetryResponse rather than
          // an empty success.
          val response = executeRequest(context, requests.single(), false)
          if (response is RdSuccessResponse) {
            val patch = response.patch
            // Patch handlers are updated only for a lone successful request that produced a patch;
            // batches skip this step.
            if (patch != null) {
              val patchContext = BackendRdPatchContext(session, patch)
              BackendRdPatchHandlerRegistry.getInstance().update(patch.expectedItemVersions, patchContext)
            }
          }
          session.protocol.documentsOperationModel.requestResponseModel.responsesWithTime
            .fire(RdResponses(SmartList(response), timestamp.deltaAdjustedTime()))
        }
        else {
          // The start value is read only to report elapsed time in the trace message below.
          val startTime = try {
            MethodRegistry.resolve(3018725985603537102L, 94679790659650L).invoke(null, *MethodRegistry.noArguments()) as Long
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
          val responses = SmartList<RdResponse>()
          // Fired once per batch, before any of its requests run, with the batch lifetime.
          application.messageBus.syncPublisher(BackendRequestsListener.TOPIC).requestExecuted(session, context.lifetime)
          // Requests run one after another, so responses keep the order of the requests.
          for (request in requests) {
            responses.add(executeRequest(context, request, true))
          }
          // The lambda runs only when trace logging is enabled, so the second reflective call
          // happens only then.
          logger.trace {
            val now = try {
              MethodRegistry.resolve(3018725985603537102L, 94679790659650L).invoke(null, *MethodRegistry.noArguments()) as Long
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
            "${requests.size}${(now - startTime) / 1E06}"
          }
          session.protocol.documentsOperationModel.requestResponseModel.responsesWithTime
            .fire(RdResponses(responses, timestamp.deltaAdjustedTime()))
        }
      }
      finally {
        backendClientOperationListener.afterClientOperation(session, operationName)
      }
    }
    finally {
      def.terminate()
    }
  }

  private suspend fun executeRequest(context: RequestExecutionContext, request: RdRequestHolder, inBatchContext: Boolean): RdResponse {
    // Waits until the patch engine has no pending patches before starting this request.
    context.appSession.engine.awaitNoPatches()

    val requestDescription = debugString(request)
    logger.trace { requestDescription }

    val startTime = try {
      MethodRegistry.resolve(-8369767832886482190L, 107573246593662L).invoke(null, *MethodRegistry.noArguments()) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val requestTelemetryData = context.requestTelemetryData
    val remoteContext = request.remoteContext

    return try {
      ActivityTracker.getInstance().inc()
      // Restarts the idle timer only if IdleTracker already exists; this call never creates it.
      ApplicationManager.getApplication()?.getServiceIfCreated(IdleTracker::class.java)?.restartIdleTimer()

      // A missing delegate throws IllegalStateException, which the Throwable branch logs and turns
      // into an RdFailureResponse, before any span is started.
      val processor = BackendAsyncRequestDelegates.getDelegate(request.request)
                      ?: error("${request::class.simpleName}${request.requestId}")

      val delta = requestTelemetryData.delta
      val spanStart = currentTimeWithAdjustment(delta)
      // The span is parented to the caller's remote context and starts at the delta-adjusted time.
      val span: Span = rdctTracer().spanBuilder(processor.description)
        .setSpanKind(SpanKind.SERVER)
        .setParent(remoteContext)
        .setAttribute("", spanStart)
        .setStartTimestamp(spanStart, TimeUnit.NANOSECONDS)
        .startSpan()

      val response = try {
        val engine = context.appSession.engine
        engine.softAssertThereIsNoActivePatch("")

        // While another patch is active the request is skipped and answered without a patch
        val patch: RdPatch? = if (engine.hasActivePatch) null
        else {
          try {
            // use closes the token after the patch is read. The patch is taken from the session
            // after execute, whether or not the processor returned normally.
            engine.openAccumulatingSession(false, requestDescription).use { token ->
              val loggerOwner = try {
                // The logger class is resolved reflectively, so processor errors are reported
                // through a logger for that class.
                MethodRegistry.resolve(-8580144190229812430L, 107573246593662L).invoke(null, *MethodRegistry.noArguments())
              }
              catch (e: InvocationTargetException) {
                throw e.targetException
              }
              val loggerClass = try {
                MethodRegistry.resolve(-8570917938666521476L, 107573246593662L).invoke(loggerOwner, *MethodRegistry.noArguments()) as Class<*>
              }
              catch (e: InvocationTargetException) {
                throw e.targetException
              }
              val processorLogger = Logger.getInstance(loggerClass)
              runCatching {
                processor.execute(context, token.session.changeScope, request.request)
              }.getOrLogException(processorLogger)
              token.session.patch
            }
          }
          finally {
            // Close sessions left open by the processor
            if (engine.hasActivePatch) {
              Logger.getInstance(PatchEngine::class.java).error("")
              // Closes sessions one by one until none remain, so the next request starts with no
              // active patch.
              while (engine.hasActivePatch) {
                engine.closeCurrentSession(requestDescription)
              }
            }
          }
        }

        // Trace context from this span is serialized into the response.
        val telemetryContext = Context.current().with(span)
        RdSuccessResponse(patch, request.requestId, telemetryContext.telemetryMap.toModel())
      }
      finally {
        // Runs in finally, so the span is ended and timestamped even when building the response
        // throws.
        val spanEnd = currentTimeWithAdjustment(delta)
        span.setAttribute("", spanEnd)
        span.setAttribute("", delta)
        span.end(spanEnd, TimeUnit.NANOSECONDS)
      }
      response
    }
    catch (e: PatchEngineRetryException) {
      // Inside a batch, a retry becomes an empty success so the rest of the batch still gets
      // answered.
      if (inBatchContext) RdSuccessResponse(null, request.requestId)
      else RdRetryResponse(e.message, null, request.requestId)
    }
    catch (e: PatchEngineFailedException) {
      RdFailureResponse(e.message, request.requestId)
    }
    catch (e: Throwable) {
      // Cancellations are logged only at trace level and answered with a retry; any other
      // throwable is logged as an error and becomes a failure response.
      if (e is ProcessCanceledException || e is CancellationException) {
        val throwableText = ExceptionUtil.getThrowableText(e)
        logger.trace { "$requestDescription${ClientId.current}$throwableText" }
        RdRetryResponse(throwableText, null, request.requestId)
      }
      else {
        val throwableText = ExceptionUtil.getThrowableText(e)
        logger.error(e)
        RdFailureResponse(throwableText, request.requestId)
      }
    }
    finally {
      // Set for every outcome, failures included, so waiters resume once the request has been
      // handled in any way.
      _lastProcessedRequest.value = request.requestId
      logger.trace {
        val now = try {
          MethodRegistry.resolve(-8369767832886482190L, 107573246593662L).invoke(null, *MethodRegistry.noArguments()) as Long
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
        "$requestDescription${(now - startTime) / 1E06}${ClientId.current}"
      }
    }
  }

  /**
   * Connects each newly created request-response model to its session's executor.
   */
  class MyModelListener : AppExtListener<DocumentsOperationModel, RequestResponseModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: DocumentsOperationModel, model: RequestResponseModel) {
      BackendAsyncRequestExecutor.getInstance(session).bindWithModel(lifetime, model)
    }
  }

  companion object {
    // Serializes processing of incoming request batches
    private val mutex = Mutex()

    fun getInstance(session: ClientAppSession): BackendAsyncRequestExecutor {
      // Throws IllegalStateException naming the session if the service is not registered for it.
      return session.getService(BackendAsyncRequestExecutor::class.java) ?: error("$session")
    }
  }
}
