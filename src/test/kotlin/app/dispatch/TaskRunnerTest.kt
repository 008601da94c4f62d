package app.dispatch

import activity.*
import android.content.*
import android.net.*
import android.os.*
import com.google.firebase.FirebaseApp
import inject.*
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import util.*
import video.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
  private val ctx = RuntimeEnvironment.getApplication()
  private val got = ArrayList<Any?>()
  private val sink = Consumer<Any?> { got += it }
  private val observer = NetworkTypeObserver()

  private fun <T> run(kind: Int, payload: T, argument: Any?) = payload.also { TaskRunner(kind, it, argument).run() }

  private fun tcs(kind: Int, payload: Any?) = com.google.android.gms.tasks.TaskCompletionSource<Any?>().also { run(kind, payload, it) }.task

  private fun detect(type: Int, sub: Int, context: Context = ctx): Int {
    shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
      .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, sub, true, sub >= 0))
    run(23, NetworkTypeObserver.Receiver(observer, 0), context)
    return observer.networkType
  }

  @Test fun kinds0And16SetUpTheTask() {
    val runner = SerialRunner()
    run(0, runner, TaskRunner(8, Consumer<Any?> { got += Thread.holdsLock(runner.queue.lock) }, null))
    val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
    executors.PriorityThreadFactory(10, policy).newThread { got += Process.getThreadPriority(Process.myTid()); got += "${StrictMode.getThreadPolicy()}" }
      .apply { start(); join() }
    assertEquals(listOf(1, true, 10, "$policy"), listOf(runner.tracker.started) + got)
  }

  @Test fun storingKinds() {
    val source = run(1, StateSource("opt") { holder, options, flags -> listOf(holder.value, options, flags) }, Holder("h"))
    val activity = Robolectric.buildActivity(AppActivity::class.java).create().get()
    val callback = OnBackPressedDispatcher().also { run(5, activity, it) }
    val signal = util.ConditionVariable().also { run(15, ctx, it) }
    run(22, observer, ctx)
    val receiver = shadowOf(ctx).registeredReceivers.single { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
    assertEquals(
      listOf(listOf("h", "opt", 0), activity.onBackInvokedDispatcher, ctx.getSystemService("audio"), true, observer),
      listOf(source.pendingState.get(), callback.onBackInvokedDispatcher, audio.AudioManagers.audioManager, signal.block(1), (receiver.broadcastReceiver as NetworkTypeObserver.Receiver).observer))
  }

  @Test fun ctorAndHandOnKinds() {
    val (intent, latch, map, size) = listOf(Intent("x"), CountDownLatch(1), extractor.SeekMap(), common.VideoSize())
    val (format, counters) = listOf(common.Format(), DecoderCounters())
    val player = Player().apply { countersListener = sink }
    player.listeners.add(analytics.AnalyticsListener { kind, value -> got.add(listOf(kind, value)) })
    val listener = ComponentListener(Owner(player))
    TaskRunner(listener, format as common.Format, DecoderReuseEvaluation()).run()
    run(27, listener, counters)
    run(28, listener, size)
    val cb = object : androidx.credentials.CredentialManagerCallback {
      override fun onResult(result: Any?) = sink.accept(result)
      override fun onError(error: Exception) = sink.accept(error.message)
    }
    run(2, messaging.IntentHandler { got += it }, intent)
    run(4, com.razorpay.razorpay_flutter.RazorpayDelegate { got += it }, "pay")
    run(8, sink, 8)
    val seeker = run(9, extractor.ExtractorOutput(), map)
    run(18, intent, latch)
    run(19, cb, Exception("boom"))
    run(20, cb, kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = "cred" })
    run(26, Holder(VideoRenderer { got += it }), size)
    assertEquals(listOf(format, size, true, counters, listOf(25, size), intent, "pay", 8, "boom", "cred", size, map, intent, 0L),
      listOf(player.videoFormat, player.videoSize, 1017 in player.analytics.eventTimes) + got + seeker.seekMap
      + io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.handled.last() + (latch as CountDownLatch).count)
  }

  @Test fun kinds3And11() {
    val error = IllegalStateException()
    firebase.PluginRegistry.cachedConstants["app"] = 1
    assertEquals(5, tcs(3, Callable { 5 }).result)
    assertSame(error, tcs(3, Callable { throw error }).exception)
    assertTrue(tcs(11, firebase.PluginRegistry()).isSuccessful && firebase.PluginRegistry.cachedConstants.isEmpty())
  }

  @Test(expected = NullPointerException::class) fun kind6() { run(6, android.widget.FrameLayout(ctx), null) }

  @Test fun kind10() {
    val service = Robolectric.buildService(com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService::class.java).get()
    run(10, service, org.robolectric.shadow.api.Shadow.newInstanceOf(android.app.job.JobParameters::class.java))
    shadowOf(service).run { assertTrue(isJobFinished && !isRescheduleNeeded) }
  }

  @Test fun kinds12And13() {
    val once = run(12, OptionalProvider<Any?>(), Provider { "v" })
    val e = assertThrows(IllegalStateException::class.java) { run(12, once, Provider { "w" }) }
    assertEquals("v" to "provide() can be called only once.", once.get() to e.message)
    val set = run(13, LazySet<Any?>(), Provider { 1 })
    set.get()
    run(13, set, Provider { 2 })
    assertEquals(setOf(1, 2), set.b)
  }

  @Test fun kind14() {
    val error = RuntimeException()
    FirebaseApp.initializeApp("a")
    FirebaseApp.initializeApp("b").deleteListeners += { throw error }
    val outcomes = listOf("a", "a", "b").map { tcs(14, it).run { exception ?: result } }
    assertEquals(listOf(Unit, Unit, error, false), outcomes + ("a" in FirebaseApp.apps))
  }

  @Test fun kind17() {
    val (future, failed) = listOf(futures.ResolvableFuture<Any?>(), futures.ResolvableFuture<Any?>())
    val error = Exception()
    fun call(task: Callable<Any?>, to: Any) = run(17, task, futures.Completer().also { it.future = to })
    call({ null }, future)
    call({ 1 }, future)
    call({ throw error }, failed)
    assertNull(future.get())
    assertSame(error, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
  }

  @Test fun kind21() {
    val set = run(21, StateListenerSet(1, HandlerWrapper(Handler(ctx.mainLooper))).apply { add(sink) }, StateUpdate { (it as Int) + 1 })
    shadowOf(ctx.mainLooper).idle()
    assertEquals(listOf(2, 2), listOf(set.state) + got)
  }

  @org.robolectric.annotation.Config(sdk = [30])
  @Test fun kind23() {
    val types = listOf(1, -1, 1, 0, 0, 1, 0, 3, 4, 13, 5, 18, 0, 20, 0, 19, 6, 0, 9, 0, 7, 0).chunked(2).map { detect(it[0], it[1]) }
    val noManager = detect(1, 0, object : ContextWrapper(ctx) { override fun getSystemService(name: String) = null })
    assertEquals(listOf(1, 2, 3, 4, 5, 2, 9, 6, 5, 7, 8, 0), types + noManager)
  }

  @Test fun kind23On5g() {
    detect(6, 0)
    shadowOf(ctx.getSystemService(android.telephony.TelephonyManager::class.java))
      .setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, 5))
    shadowOf(ctx.mainLooper).idle()
    assertEquals(10, observer.networkType)
  }

  @Test fun kinds24And25() {
    val lock = ctx.getSystemService(PowerManager::class.java)!!.newWakeLock(1, "t").apply { acquire() }
    val manager = WakeLockManager(Holder(lock))
    run(25, manager.a, AtomicBoolean(false))
    assertTrue(lock.isHeld)
    run(24, manager, AtomicBoolean(true))
    repeat(200) { if (lock.isHeld) Thread.sleep(5) }
    assertFalse(lock.isHeld)
  }
}
