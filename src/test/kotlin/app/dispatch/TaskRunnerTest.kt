package app.dispatch

import analytics.AnalyticsListener
import android.app.job.JobParameters
import android.content.ContextWrapper
import android.content.Intent
import android.net.*
import android.os.*
import android.telephony.TelephonyManager
import android.widget.FrameLayout
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.razorpay.razorpay_flutter.RazorpayDelegate
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkInfo.newInstance
import org.robolectric.shadows.ShadowTelephonyManager.createTelephonyDisplayInfo

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
  private val ctx = RuntimeEnvironment.getApplication()
  private val got = ArrayList<Any?>()
  private val player = n2.Player()
  private val listener = n2.f0_2(n2.Owner(player))
  private val sink = n1.f_2<Any?> { got += it }
  private val observer = n1.r_2()

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun run(kind: Int, payload: Any?, argument: Any? = null) = TaskRunner(kind, payload, argument).run()

  private fun <T> tcs(kind: Int, payload: Any?) = TaskCompletionSource<T>().also { run(kind, payload, it) }.task

  private fun setNetwork(type: Int, sub: Int = 0) = shadowOf(ctx.getSystemService(ConnectivityManager::class.java))
    .setActiveNetworkInfo(if (type < 0) null else newInstance(NetworkInfo.DetailedState.CONNECTED, type, sub, true, sub >= 0))

  @Test fun formatCtorAndKinds27And28ReachThePlayer() {
    player.t.listeners.add(AnalyticsListener { kind, _ -> got += kind })
    player.n.add(AnalyticsListener { kind, _ -> got += kind })
    player.H = sink
    val (format, counters, size) = listOf(k1.q_2(), r1.b_2(), k1.d1_2())
    TaskRunner(listener, format as k1.q_2, r1.d_2()).run()
    run(27, listener, counters)
    run(28, listener, size)
    assertEquals(listOf(format, size, true, 2, counters, 25), listOf(player.S, player.e0, 1017 in player.t.eventTimes) + got)
  }

  @Test fun kind0RunsNextUnderQueueLock() {
    val runner = SerialRunner()
    run(0, runner, TaskRunner(8, n1.f_2<Any?> { got += Thread.holdsLock(runner.queue.lock) }, null))
    assertEquals(listOf(1, 1, true), listOf(runner.tracker.started, runner.queue.prepared) + got)
  }

  @Test fun kind1StoresResolvedState() {
    val source = StateSource("opt") { holder, options, flags -> listOf(holder.c, options, flags) }
    run(1, source, j7.u_2("h"))
    assertEquals(listOf("h", "opt", 0), source.pendingState.get())
  }

  @Test fun handOnKinds() {
    val (intent, latch, map, size) = listOf(Intent("x"), CountDownLatch(1), p2.c0_2(), k1.d1_2())
    val seeker = h2.v0_2()
    val callback = object : i0.e_2 {
      override fun a(result: Any?) = sink.accept(result)
      override fun b(error: Exception) = sink.accept(error.message)
    }
    run(2, c8.j_2 { got += it }, intent)
    run(4, RazorpayDelegate { got += it }, "pay")
    run(8, sink, 8)
    run(9, seeker, map)
    run(18, intent, latch)
    run(19, callback, Exception("boom"))
    run(20, callback, kotlin.jvm.internal.r_2().apply { a = "cred" })
    run(26, j7.u_2(n2.c_2 { got += it }), size)
    got.add(listOf(seeker.seekMap, FlutterFirebaseMessagingBackgroundService.A.handled.last(), (latch as CountDownLatch).count))
    assertEquals(listOf(intent, "pay", 8, "boom", "cred", size, listOf(map, intent, 0L)), got)
  }

  @Test fun kinds3And11CompleteTheTask() {
    val error = IllegalStateException()
    j9.n_2.A["app"] = 1
    val config = j9.n_2().apply { listeners += 1 }
    assertEquals(5, tcs<Any>(3, c8.v { 5 }).result)
    assertSame(error, tcs<Any>(3, c8.v { throw error }).exception)
    assertTrue(tcs<Any>(11, config).isSuccessful && j9.n_2.A.isEmpty() && config.listeners.isEmpty())
  }

  @Test fun kind5ObserverHandsOnBackDispatcher() {
    val activity = Robolectric.buildActivity(d1.v::class.java).create().get()
    val callback = d.t_2()
    run(5, activity, callback)
    assertSame(activity.onBackInvokedDispatcher, callback.a)
  }

  @Test(expected = NullPointerException::class)
  fun kind6Throws() = run(6, FrameLayout(ctx))

  @Test fun kind10FinishesJobWithoutReschedule() {
    val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
    run(10, service, Shadow.newInstanceOf(JobParameters::class.java))
    assertTrue(shadowOf(service).isJobFinished && !shadowOf(service).isRescheduleNeeded)
  }

  @Test fun kinds12And13Provide() {
    val optional = k7.p_2<Any?>()
    run(12, optional, v7.a_2 { "v" })
    val e = assertThrows(IllegalStateException::class.java) { run(12, optional, v7.a_2 { "w" }) }
    assertEquals("v" to "provide() can be called only once.", optional.get() to e.message)
    val set = k7.o<Any?>()
    run(13, set, v7.a_2 { 1 })
    val first = set.get().toSet()
    run(13, set, v7.a_2 { 2 })
    assertEquals(listOf(setOf(1), setOf(1, 2)), listOf(first, set.b))
  }

  @Test fun kind14DeletesApp() {
    val error = RuntimeException()
    e7.h_2.e("a")
    e7.h_2.e("b").deleteListeners += { throw error }
    val tasks = listOf("a", "a", "b").map { tcs<Unit>(14, it) }
    assertEquals(listOf(Unit, Unit, error, false), listOf(tasks[0].result, tasks[1].result, tasks[2].exception, "a" in e7.h_2.apps))
  }

  @Test fun kind15StoresAudioManagerAndSignals() {
    val signal = n1.e_2()
    run(15, ctx, signal)
    assertSame(ctx.getSystemService(android.media.AudioManager::class.java), l1.g_2.a)
    assertTrue(signal.block(1))
  }

  @Test fun kind16AppliesPriorityAndPolicy() {
    val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
    l7.a_2(10, policy).newThread {
      got.addAll(listOf(Process.getThreadPriority(Process.myTid()), StrictMode.getThreadPolicy().toString()))
    }.apply { start(); join() }
    assertEquals(listOf(10, policy.toString()), got)
  }

  @Test fun kind17CompletesFutureOnce() {
    val (future, failed) = listOf(l7.h_2<Any?>(), l7.h_2<Any?>())
    val error = Exception()
    run(17, Callable { null }, e8.c_2(8).apply { b = future })
    run(17, Callable { 1 }, e8.c_2(8).apply { b = future })
    run(17, Callable { throw error }, e8.c_2(8).apply { b = failed })
    assertNull(future.get())
    assertSame(error, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
  }

  @Test fun kind21UpdatesAndNotifies() {
    val set = l.n_2(1, n1.e0_2(Handler(Looper.getMainLooper())))
    set.add(sink)
    run(21, set, r1.s_2 { (it as Int) + 1 })
    idle()
    assertEquals(listOf(2, 2), listOf(set.f) + got)
  }

  @Test fun kind22RegistersConnectivityReceiver() {
    run(22, observer, ctx)
    val receiver = shadowOf(ctx).registeredReceivers.single { it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) }
    assertSame(observer, (receiver.broadcastReceiver as n1.q_2).b)
  }

  @Config(sdk = [30])
  @Test fun kind23MapsNetworkType() {
    val nets = listOf(-1 to 0, 1 to -1, 1 to 0, 0 to 1, 0 to 3, 4 to 13, 5 to 18, 0 to 20, 0 to 19, 6 to 0, 9 to 0, 7 to 0)
    val types = nets.map { (type, sub) -> setNetwork(type, sub); run(23, n1.q_2(observer, 0), ctx); observer.networkType }
    run(23, n1.q_2(observer, 0), object : ContextWrapper(ctx) { override fun getSystemService(name: String): Any? = null })
    assertEquals(listOf(1, 1, 2, 3, 4, 5, 2, 9, 6, 5, 7, 8, 0), types + observer.networkType)
  }

  @Test fun kind23On5gAsksTelephony() {
    setNetwork(6)
    run(23, n1.q_2(observer, 0), ctx)
    shadowOf(ctx.getSystemService(TelephonyManager::class.java)).setTelephonyDisplayInfo(createTelephonyDisplayInfo(13, 5))
    idle()
    assertEquals(10, observer.networkType)
  }

  @Test fun kinds24And25ReleaseWakeLockWhileEnabled() {
    val lock = ctx.getSystemService(PowerManager::class.java)!!.newWakeLock(1, "t").apply { acquire() }
    val manager = n1.l0_2(j7.u_2(lock))
    run(25, manager.a, AtomicBoolean(false))
    assertTrue(lock.isHeld)
    run(24, manager, AtomicBoolean(true))
    repeat(200) { if (lock.isHeld) Thread.sleep(5) }
    assertFalse(lock.isHeld)
  }
}
