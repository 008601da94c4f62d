/*
 * Runs one of many small deferred actions, chosen by an integer kind and applied to two untyped
 * operands, payload and argument. run() switches on kind and casts the operands to the types that
 * branch needs, so whoever constructs an instance must pair the kind with matching objects, or the
 * cast throws ClassCastException. Most branches complete or forward to another object, while kind
 * 7 handles a whole incoming RTSP message, either a response or a server request. Some kinds
 * chain: kind 0 runs a nested TaskRunner under a queue lock, kind 23 is backed by
 * reportNetworkType, and kind 24 starts a thread that runs kind 25. The three fields never change
 * after construction, so calling run() again repeats the same branch and its side effects.
 */
package app.dispatch

import activity.AppActivity
import activity.ComponentActivity
import activity.OnBackPressedDispatcher

import analytics.EventAction

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.StrictMode
import android.view.ViewGroup

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.lifecycle.LifecycleEventObserver

import audio.AudioManagers

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.base.Joiner
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap
import com.google.firebase.FirebaseApp
import com.razorpay.razorpay_flutter.RazorpayDelegate

import common.Constants.TIME_UNSET
import common.Format
import common.MalformedContentException
import common.VideoSize

import executors.PriorityThreadFactory

import extractor.ExtractorOutput
import extractor.SeekMap

import firebase.PluginRegistry

import inject.LazySet
import inject.OptionalProvider
import inject.Provider
import inject.StateCheck

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import messaging.IntentHandler

import rtsp.KeepAliveMonitor
import rtsp.RtpTiming
import rtsp.RtspClient
import rtsp.RtspDescribeResponse
import rtsp.RtspHeaders
import rtsp.RtspMessageListener
import rtsp.RtspMessageUtil
import rtsp.RtspPlaybackException
import rtsp.RtspRequest
import rtsp.RtspResponse
import rtsp.RtspSessionTiming
import rtsp.RtspUdpUnsupportedTransportException
import rtsp.SessionDescriptionParser

import util.Assertions
import util.ConditionVariable
import util.Consumer
import util.Holder
import util.IllegalArgument
import util.NetworkTypeObserver
import util.StateListenerSet
import util.StateNotification
import util.StateUpdate
import util.Util
import util.WakeLockManager

import video.ComponentListener
import video.DecoderCounters
import video.DecoderReuseEvaluation
import video.VideoRenderer
import video.VideoSizeChanged

class TaskRunner : Runnable {
  /**
   * Selects the branch in run(). Values 0 to 28 have their own branch, and any other value reaches
   * the final else branch. That includes the 29 set by the three-argument listener constructor,
   * and the else branch expects a ComponentListener and a Format.
   */
  val kind: Int
  /**
   * The first operand. Its expected type depends on kind, and a mismatch fails as a
   * ClassCastException inside run(), not at construction.
   */
  val payload: Any?
  val argument: Any?

  constructor(listener: ComponentListener, value: Format, marker: DecoderReuseEvaluation) {
    kind = 29
    payload = listener
    argument = value
  }

  // Maps the active connection to a network type code and hands it to the observer.
  private fun reportNetworkType() {
    // Kind 23: payload is the registered receiver and argument is the Context used to look up the
    // connectivity service.
    val receiver = payload as NetworkTypeObserver.Receiver
    val context = argument as Context
    val observer = receiver.observer
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    var networkType = 0
    // The do-while(false) body runs once and lets each early case break out with networkType
    // already set, skipping the mapping below.
    detect@ do {
      if (cm == null) {
        break@detect
      }
      val networkInfo = try {
        cm.activeNetworkInfo
      } catch (e: SecurityException) {
        break@detect
      }

      // A missing or disconnected network yields 1 rather than 0, so 0 and 1 tell a failed lookup
      // apart from no connection.
      if (networkInfo == null || !networkInfo.isConnected) {
        networkType = 1
        break@detect
      }
      // Trace: type 1 gives 2, type 0 with subtype 13 gives 5, type 9 gives 7, and an unlisted
      // type such as 3 gives 8.
      networkType = when (networkInfo.type) {
        1 -> 2
        // Types 0, 4 and 5 are classified by subtype. Subtype 20 yields 9 on API 29 and above and
        // 0 below it, and unlisted subtypes yield 6.
        0, 4, 5 ->
          when (networkInfo.subtype) {
            1, 2 -> 3
            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
            13 -> 5
            18 -> 2
            20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
            else -> 6
          }
        6 -> 5
        9 -> 7
        else -> 8
      }
    } while (false)

    // On API 31 and above, type 5 is not reported directly. It is handed to the Api31 check with the
    // observer instead.
    if (
      Build.VERSION.SDK_INT >= 31 &&
      networkType == 5
    ) {
      NetworkTypeObserver.Api31.disambiguate4gAnd5gNsa(context, observer)
    } else {
      // Every other value, including 0 from a failed lookup, is passed straight to the observer.
      observer.updateNetworkType(networkType)
    }
  }

  /**
   * Kind 25, run on its own thread started by kind 24.
   */
  private fun releaseWakeLock() {
    val holder = payload as Holder
    val enabled = argument as AtomicBoolean
    // Locking the holder makes the flag check and the release a single step for any other code
    // that synchronizes on the same holder.
    synchronized(holder) {
      // The flag is read again under the lock, so if it turned false after kind 24 started this
      // thread, the lock is not released.
      if (enabled.get()) {
        // A null value in the holder means there is nothing to release.
        val wakeLock = holder.value as PowerManager.WakeLock?
        wakeLock?.release()
      }
    }
  }

  /**
   * Kind 28: the new VideoSize is stored on the player before listeners are notified, so a
   * listener that reads player.videoSize sees the same value the event carries.
   */
  private fun attachListener() {
    val listener = payload as ComponentListener
    val value = argument as VideoSize
    val owner = listener.owner
    val player = owner.player
    player.videoSize = value
    player.listeners.sendEvent(25, VideoSizeChanged(value))
  }

  override fun run() {
    // Each branch casts payload and argument for its kind and then returns or throws, so no branch
    // falls through to another.
    when (kind) {
      0 -> {
        // Kind 0: argument is another TaskRunner, run after tracker.begin() and while queue.lock
        // is held.
        val runner = payload as SerialRunner
        val next = argument as TaskRunner
        runner.tracker.begin()
        val queue = runner.queue
        // prepare() and the nested run() share one hold of the lock, so other code locking
        // queue.lock cannot run between them.
        synchronized(queue.lock) {
          queue.prepare()
          next.run()
        }
        return
      }

      1 -> {
        val source = payload as StateSource
        val holder = argument as Holder
        // Kind 1: the state resolved from the holder and the source's options is stored in
        // pendingState, with 0 as the last resolve argument.
        source.pendingState.set(source.resolve(holder, source.options, 0))
        return
      }

      2 -> {
        (payload as IntentHandler).handle(argument as Intent?)
        return
      }

      3 -> {
        // Kind 3: the completion source receives either the call's return value, which may be
        // null, or the thrown Exception.
        val task = payload as Callable<*>
        val completion = argument as TaskCompletionSource<Any?>
        try {
          // Exceptions from task.call() complete the task with an error instead of reaching the
          // executor.
          completion.setResult(task.call())
        } catch (e: Exception) {
          completion.setException(e)
        }
        return
      }

      4 -> {
        // Kind 4: the String argument, possibly null, is handed to the static sendReply together
        // with the delegate.
        RazorpayDelegate.sendReply(payload as RazorpayDelegate, argument as String?)
        return
      }

      5 -> {
        // Kind 5: only the observer is registered now; attachBackDispatcher runs later, on each
        // lifecycle event the registry reports.
        val component: ComponentActivity = payload as AppActivity
        val dispatcher = argument as OnBackPressedDispatcher
        component.lifecycleRegistry.addObserver(LifecycleEventObserver { source, event ->
          ComponentActivity.attachBackDispatcher(dispatcher, component, source, event)
        })
        return
      }

      6 -> {
        val group = payload as ViewGroup
        group.endViewTransition(null)
        throw NullPointerException()
      }

      // Handles an incoming RTSP message: either a response to a pending request,
      // or a request from the server, which is answered with 405.
      7 -> {
        // lines holds one message: the first line, then header lines up to the first empty string,
        // then the body lines.
        val handler = payload as RtspMessageListener
        val lines = argument as ImmutableList<String>
        val client = handler.client
        val sender = client.messageSender
        val pendingRequests = client.pendingRequests
        val statusPattern = RtspMessageUtil.STATUS_LINE_PATTERN
        // A status line in lines[0] marks a response; anything else is treated as a request from
        // the server.
        if (statusPattern.matcher(lines[0]).matches()) {
          val matcher = statusPattern.matcher(lines[0])
          Assertions.checkArgument(matcher.matches())
          val statusText = matcher.group(1)
          val status = Integer.parseInt(statusText)
          // The first empty line ends the headers. checkArgument fails when that line is missing
          // (-1) or comes first (0).
          var blankIndex = lines.indexOf("")
          Assertions.checkArgument(blankIndex > 0)
          val headerLines = lines.subList(1, blankIndex)
          val headerBuilder = RtspHeaders.Builder()
          headerBuilder.addAll(headerLines)
          val headers = RtspHeaders(headerBuilder)
          val separator = RtspMessageUtil.CRLF
          val joiner = Joiner.on(separator)
          // Body lines start after the blank line and are rejoined with CRLF. For lines [status,
          // CSeq: 3, "", a, b] the body is a, CRLF, b.
          blankIndex++
          val body = joiner.join(lines.subList(blankIndex, lines.size))
          val cSeqText = headers.get("CSeq")
          // A missing or non-numeric CSeq makes parseInt throw here, outside the try below, so
          // that exception propagates out of run().
          val cSeq = Integer.parseInt(cSeqText)
          val listener = client.sessionInfoListener
          // A response whose CSeq matches no pending request has no effect.
          val request = pendingRequests.get(cSeq) as RtspRequest?
          if (request != null) {
            // The request is removed before its status is handled, so a repeated response with the
            // same CSeq is ignored.
            pendingRequests.remove(cSeq)
            val method = request.method
            // A MalformedContentException or IllegalArgumentException from the handling below
            // becomes the error dispatched after the try. Every other path returns inside it.
            val error: Exception = try {
              // For a status other than 200, 401 may lead to an authenticated retry and 461, 301
              // and 302 have their own handling. Any other status is dispatched as an error naming
              // the method and status.
              if (status != 200) {
                if (status != 401) {
                  if (status != 461) {
                    if (status != 301 && status != 302) {
                      // For example, status 404 gives a message made of the method string, a space
                      // and 404.
                      RtspClient.dispatchRtspError(
                        client,
                        RtspPlaybackException(RtspMessageUtil.toMethodString(method) + " " + status)
                      )
                      return
                    }
                    // A redirect sets rtspState to 0 (unless -1). It then re-sends request 2 to the
                    // new URI.
                    if (client.rtspState != -1) {
                      client.rtspState = 0
                    }
                    val location = headers.get("Location")
                    // Without a Location header the redirect stops, and the listener is told that
                    // the timeline request failed.
                    if (location == null) {
                      listener.onSessionTimelineRequestFailed(
                        "Redirection without new location.", null
                      )
                      return
                    }
                    val redirect = Uri.parse(location)
                    // The stored URI has its user info stripped; the credentials are kept apart in
                    // rtspAuthUserInfo.
                    client.uri = RtspMessageUtil.removeUserInfo(redirect)
                    // Credentials come from the new URI alone: one without user info clears them.
                    client.rtspAuthUserInfo = RtspMessageUtil.parseUserInfo(redirect)
                    val uri = client.uri
                    val session = client.sessionId
                    // The re-sent request uses method 2 with the current session id and an Accept
                    // header of application/sdp, addressed to the new URI.
                    sender.sendRequest(
                      sender.getRequestWithCommonHeaders(
                        2, session,
                        ImmutableMap.of("Accept", "application/sdp"), uri
                      )
                    )
                    return
                  }
                  // Status 461: for method 10, a Transport without "TCP" is a UDP-unsupported error.
                  // Everything else gives the generic error.
                  val message = RtspMessageUtil.toMethodString(method) + " " + status
                  // Transport is read from the headers of the original request, not from the
                  // response.
                  val transport = request.headers.get("Transport")
                  RtspClient.dispatchRtspError(
                    client,
                    if (method == 10 && !transport.contains("TCP"))
                      RtspUdpUnsupportedTransportException(message)
                    else RtspPlaybackException(message)
                  )
                  return
                }
                // The authenticated retry happens at most once per client. It needs stored
                // credentials and no earlier 401, and receivedAuthorizationRequest is set after
                // the retry is sent.
                if (client.rtspAuthUserInfo != null && !client.receivedAuthorizationRequest) {
                  val authHeaders = headers.namesAndValues.get(
                    RtspHeaders.convertToStandardHeaderName("WWW-Authenticate")
                  )
                  if (authHeaders.isEmpty()) {
                    throw MalformedContentException(
                      "Missing WWW-Authenticate header in a 401 response.", null
                    )
                  }
                  // Each parsed challenge overwrites the one before it. The loop stops at the
                  // first with mechanism 2; if there is none, the last challenge is kept.
                  for (i in 0 until authHeaders.size) {
                    val challenge = RtspMessageUtil.parseWWWAuthenticateHeader(authHeaders[i])
                    client.rtspAuthenticationInfo = challenge
                    if (challenge.authenticationMechanism == 2) {
                      break
                    }
                  }
                  sender.retryLastRequest()
                  // Any later 401 on this client skips the retry and reaches the generic error
                  // below.
                  client.receivedAuthorizationRequest = true
                  return
                }
                // A 401 without credentials, or one after a retry, is reported like any other
                // failing status.
                RtspClient.dispatchRtspError(
                  client,
                  RtspPlaybackException(RtspMessageUtil.toMethodString(method) + " " + status)
                )
                return
              }
              when (method) {
                // For these methods a 200 needs no further action.
                1, 3, 7, 8, 9, 11, 12 -> return
                2 -> {
                  // The body joined above is parsed as the session description before the handler
                  // is called.
                  handler.onDescribeResponseReceived(
                    RtspDescribeResponse(headers, SessionDescriptionParser.parse(body))
                  )
                  return
                }
                4 -> {
                  val publicMethods =
                    ImmutableList.copyOf(RtspMessageUtil.parsePublicHeader(headers.get("Public")))
                  // A 200 for method 4 is ignored once a keep-alive monitor exists, and that
                  // monitor is created only in the method 6 branch.
                  if (client.keepAliveMonitor != null) {
                    return
                  }
                  // An empty Public list is treated as allowing method 2; only a non-empty list
                  // without it fails.
                  if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                    listener.onSessionTimelineRequestFailed("DESCRIBE not supported.", null)
                    return
                  }
                  val uri = client.uri
                  val session = client.sessionId
                  sender.sendRequest(
                    sender.getRequestWithCommonHeaders(
                      2, session,
                      ImmutableMap.of("Accept", "application/sdp"), uri
                    )
                  )
                  return
                }
                5 -> {
                  handler.onPauseResponseReceived()
                  return
                }
                6 -> {
                  val rangeHeader = headers.get("Range")
                  // No Range gives RtspSessionTiming.DEFAULT. RTP-Info that is missing or fails to
                  // parse yields an empty track list instead of an error.
                  val timing =
                    if (rangeHeader == null) RtspSessionTiming.DEFAULT
                    else RtspSessionTiming.parseTiming(rangeHeader)
                  val trackTimings = try {
                    val rtpInfo = headers.get("RTP-Info")
                    if (rtpInfo == null) {
                      ImmutableList.of()
                    } else {
                      RtpTiming.parseTrackTiming(client.uri, rtpInfo)
                    }
                  } catch (e: MalformedContentException) {
                    ImmutableList.of()
                  }
                  val trackList = ImmutableList.copyOf(trackTimings)
                  val state = client.rtspState
                  // A successful method 6 is accepted only from state 1 or 2, and it leaves the
                  // state at 2.
                  Assertions.checkState(state == 1 || state == 2)
                  client.rtspState = 2
                  if (client.keepAliveMonitor == null) {
                    // The keep-alive is created once and fires at half the timeout. For example,
                    // 60000 gives 30000.
                    val interval = client.sessionTimeoutMs / 2L
                    val keepAlive = KeepAliveMonitor(client, interval)
                    client.keepAliveMonitor = keepAlive
                    // isStarted guards against posting twice. The monitor was just created, so
                    // this first post always happens.
                    if (!keepAlive.isStarted) {
                      keepAlive.isStarted = true
                      keepAlive.keepAliveHandler.postDelayed(keepAlive, interval)
                    }
                  }
                  // Any pending seek is cleared before the listener learns that playback has
                  // started.
                  client.pendingSeekPositionUs = TIME_UNSET
                  // The range start is converted from milliseconds to microseconds, so a start of
                  // 1500 ms is reported as 1500000 us.
                  client.playbackEventListener.onPlaybackStarted(
                    Util.msToUs(timing.startTimeMs), trackList
                  )
                  return
                }
                10 -> {
                  val sessionHeader = headers.get("Session")
                  val transportHeader = headers.get("Transport")
                  // Both headers are required; if either is missing, the catch below dispatches a
                  // playback error.
                  if (sessionHeader == null || transportHeader == null) {
                    throw MalformedContentException(
                      "Missing mandatory session or transport header", null
                    )
                  }
                  val sessionInfo = RtspMessageUtil.parseSessionHeader(sessionHeader)
                  // rtspState (not -1) becomes 1; the session id and timeout come from the Session
                  // header.
                  Assertions.checkState(client.rtspState != -1)
                  client.rtspState = 1
                  client.sessionId = sessionInfo.sessionId
                  client.sessionTimeoutMs = sessionInfo.timeoutMs
                  // Called after the state, session id and timeout are set, so the next setup step
                  // works with the new session.
                  client.continueSetupRtspTrack()
                  return
                }
                else -> throw IllegalStateException()
              }
            } catch (e: MalformedContentException) {
              e
            } catch (e: IllegalArgumentException) {
              e
            }
            // Reached only when one of the two caught exceptions was thrown; that exception
            // becomes the cause of the playback error.
            RtspClient.dispatchRtspError(client, RtspPlaybackException(error))
          }
        } else {
          // The request line must match REQUEST_LINE_PATTERN, and checkArgument fails otherwise.
          val matcher = RtspMessageUtil.REQUEST_LINE_PATTERN.matcher(lines[0])
          Assertions.checkArgument(matcher.matches())
          val methodText = matcher.group(1)
          RtspMessageUtil.parseMethodString(methodText)
          val uriText = matcher.group(2)
          Uri.parse(uriText)
          val blankIndex = lines.indexOf("")
          // The same blank-line rule as for responses applies: it must exist and must not be the
          // first line.
          Assertions.checkArgument(blankIndex > 0)
          val headerLines = lines.subList(1, blankIndex)
          val headerBuilder = RtspHeaders.Builder()
          headerBuilder.addAll(headerLines)
          val headers = RtspHeaders(headerBuilder)
          val separator = RtspMessageUtil.CRLF
          Joiner.on(separator).join(lines.subList(blankIndex + 1, lines.size))
          val cSeqText = headers.get("CSeq")
          var cSeq = Integer.parseInt(cSeqText)
          val owner = sender.client
          // The reply carries the request's CSeq and the current session id. A reply without CSeq
          // fails the check below.
          val responseHeaderBuilder = RtspHeaders.Builder(owner.userAgent, cSeq, owner.sessionId)
          val responseHeaders = RtspHeaders(responseHeaderBuilder)
          // The reply is always 405 with an empty body, whatever method the server sent.
          val response = RtspResponse(0, 0)
          response.status = 405
          response.headers = responseHeaders
          response.messageBody = ""
          val headersToWrite = response.headers as RtspHeaders
          val statusCode = response.status
          Assertions.checkArgument(headersToWrite.get("CSeq") != null)
          // The expected size is only a hint; more header lines simply grow the builder.
          val lineBuilder = ImmutableList.builderWithExpectedSize<String>(4)
          // The reason phrase is looked up from the status, and an unlisted status reaches
          // IllegalArgument.fail() before any line is built.
          val reason = when (statusCode) {
            200 -> "OK"
            461 -> "Unsupported Transport"
            500 -> "Internal Server Error"
            505 -> "RTSP Version Not Supported"
            301 -> "Move Permanently"
            302 -> "Move Temporarily"
            400 -> "Bad Request"
            401 -> "Unauthorized"
            404 -> "Not Found"
            405 -> "Method Not Allowed"
            454 -> "Session Not Found"
            455 -> "Method Not Valid In This State"
            456 -> "Header Field Not Valid"
            457 -> "Invalid Range"
            else -> null
          }
          val messageLines = if (reason == null) {
            IllegalArgument.fail()
            null
          } else {
            // For status 405 this line reads RTSP/1.0 405 Method Not Allowed.
            lineBuilder.add("RTSP/1.0 " + statusCode + " " + reason)
            val headerMap = headersToWrite.namesAndValues
            val names = headerMap.keySet().iterator()
            while (names.hasNext()) {
              val name = names.next()
              val values = headerMap.get(name)
              // A header name with several values yields one line per value, in stored order.
              for (i in 0 until values.size) {
                // Locale.US keeps the formatting the same whatever the device locale is.
                lineBuilder.add(String.format(Locale.US, "%s: %s", name, values[i]))
              }
            }
            // The empty line separates the headers from the body, which here is the empty string.
            lineBuilder.add("")
            lineBuilder.add(response.messageBody as String)
            lineBuilder.build()
          }
          owner.messageChannel.send(messageLines)
          val previous = sender.cSeq
          // The sender's next CSeq is moved past the server's. For example, with cSeq = 3 and a
          // server CSeq of 7, cSeq becomes 8.
          cSeq++
          sender.cSeq = Math.max(previous, cSeq)
        }
        return
      }

      8 -> {
        (payload as Consumer<Any?>).accept(argument)
        return
      }

      9 -> {
        (payload as ExtractorOutput).seekMap(argument as SeekMap?)
        return
      }

      10 -> {
        val service = payload as JobInfoSchedulerService
        val params = argument as JobParameters
        // Kind 10: false tells the job scheduler that this job does not need to be rescheduled.
        service.jobFinished(params, false)
        return
      }

      11 -> {
        val config = payload as PluginRegistry
        val completion = argument as TaskCompletionSource<Any?>
        try {
          // Kind 11: cachedConstants is cleared only if c() returns normally. An exception leaves
          // the cache as it is and completes the source with that error.
          config.c()
          PluginRegistry.cachedConstants.clear()
          completion.setResult(null)
        } catch (e: Exception) {
          completion.setException(e)
        }
        return
      }

      12 -> {
        val optional = payload as OptionalProvider<Any?>
        val provider = argument as Provider<Any?>
        // Kind 12: the delegate can be replaced only while it is still EMPTY_PROVIDER; a second
        // call reaches StateCheck.fail.
        if (optional.delegate === OptionalProvider.EMPTY_PROVIDER) {
          synchronized(optional) {
            // a is cleared together with the delegate swap, under the same lock.
            optional.a = null
            optional.delegate = provider
          }
        } else {
          StateCheck.fail("provide() can be called only once.")
        }
        return
      }

      13 -> {
        val lazySet = payload as LazySet<Any?>
        val provider = argument as Provider<Any?>
        synchronized(lazySet) {
          // Kind 13: while b is null the provider is queued in a. Once b exists, the provider is
          // resolved at once and its value is added to b.
          if (lazySet.b == null) {
            lazySet.a.add(provider)
          } else {
            lazySet.b.add(provider.get())
          }
        }
        return
      }

      14 -> {
        val appName = payload as String
        val completion = argument as TaskCompletionSource<Unit>
        try {
          // Kind 14: an IllegalStateException is treated as success, while any other exception
          // completes the source with that error.
          FirebaseApp.getInstance(appName).delete()
          completion.setResult(Unit)
        } catch (e: IllegalStateException) {
          completion.setResult(Unit)
        } catch (e: Exception) {
          completion.setException(e)
        }
        return
      }

      15 -> {
        val context = payload as Context
        val condition = argument as ConditionVariable
        // Kind 15: open() is called after the manager is stored, so a thread waiting on the
        // condition finds the field set, possibly to null.
        AudioManagers.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        condition.open()
        return
      }

      16 -> {
        val factory = payload as PriorityThreadFactory
        val task = argument as Runnable
        // Kind 16: the priority and the optional StrictMode policy are applied to the current
        // thread before the task runs, so the task runs under them.
        android.os.Process.setThreadPriority(factory.c)
        val policy = factory.d
        if (policy != null) {
          StrictMode.setThreadPolicy(policy)
        }
        task.run()
        return
      }

      17 -> {
        val callable = payload as Callable<*>
        val completer = argument as futures.Completer
        try {
          // Kind 17: the callable runs on this thread, and its result goes to the completer's
          // future.
          val result = callable.call()
          val future = completer.future as futures.ResolvableFuture<*>
          // A null result is replaced with NULL. The compare-and-set from null completes the
          // future only if nothing else completed it first.
          val value = result ?: futures.AbstractResolvableFuture.NULL
          if (futures.AbstractResolvableFuture.ATOMIC_HELPER.casValue(future, null, value)) {
            futures.AbstractResolvableFuture.complete(future)
          }
        } catch (e: Exception) {
          // An exception from call() goes to completer.setException instead of the compare-and-set
          // path above.
          completer.setException(e)
        }
        return
      }

      18 -> {
        val intent = payload as Intent?
        val latch = argument as CountDownLatch?
        FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(intent, latch)
        return
      }

      19 -> {
        // Kinds 19 and 20 forward their operands, nulls included, to the static error and result
        // reporters.
        CredentialProviderPlayServicesImpl.reportError(
          payload as CredentialManagerCallback?,
          argument as Exception?
        )
        return
      }

      20 -> {
        CredentialProviderPlayServicesImpl.reportResult(
          payload as CredentialManagerCallback?,
          argument as Ref.ObjectRef<*>?
        )
        return
      }

      21 -> {
        val listenerSet = payload as StateListenerSet
        // Kind 21: the update is applied to the current state, and the result is stored before the
        // notification is queued.
        val updated = (argument as StateUpdate).apply(listenerSet.state)
        listenerSet.state = updated
        val notifier = StateNotification(listenerSet, updated, 1)
        val handler = listenerSet.handler
        // The notification is posted only while the handler's looper thread is alive. Otherwise
        // the state still changes, but nothing is posted.
        if (handler.handler.looper.thread.isAlive) {
          handler.post(notifier)
        }
        return
      }

      22 -> {
        val observer = payload as NetworkTypeObserver
        val context = argument as Context
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // Kind 22: each run registers another receiver for connectivity change broadcasts, tied to
        // this observer.
        context.registerReceiver(NetworkTypeObserver.Receiver(observer, 0), filter)
        return
      }

      23 -> {
        reportNetworkType()
        return
      }

      24 -> {
        val manager = payload as WakeLockManager
        val enabled = argument as AtomicBoolean
        val holder = manager.a
        if (enabled.get()) {
          // Kind 24: the release runs on a new thread as kind 25, sharing the same holder and
          // flag. Nothing is started when the flag is false.
          Thread(TaskRunner(25, holder, enabled), "ExoPlayer:WakeLockManager").start()
        }
        return
      }

      25 -> {
        releaseWakeLock()
        return
      }

      26 -> {
        val holder = payload as Holder
        val value = argument as VideoSize?
        (holder.value as VideoRenderer).sizeListener.onVideoSizeChanged(value)
        return
      }

      27 -> {
        val listener = payload as ComponentListener
        val value = argument as DecoderCounters?
        val owner = listener.owner
        // Kind 27: the decoder counters, possibly null, are sent to the player's counters
        // listener.
        Holder.sendCounters(owner.player.countersListener, value)
        return
      }

      28 -> {
        attachListener()
        return
      }

      else -> {
        // Any kind not matched above, such as the 29 set by the listener constructor, lands here.
        val listener = payload as ComponentListener
        val value = argument as Format?
        val owner = listener.owner
        val player = owner.player
        player.videoFormat = value
        val collector = player.analytics
        // videoFormat is set before event 1017 is reported, so the collector sees the new value.
        collector.sendEvent(collector.currentEventTime(), 1017, EventAction(2))
        return
      }
    }
  }

  /**
   * No check is made that payload and argument fit kind; a mismatch surfaces only when run() casts
   * them.
   */
  constructor(kind: Int, payload: Any?, argument: Any?) {
    this.kind = kind
    this.payload = payload
    this.argument = argument
  }
}
