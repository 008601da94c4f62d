// Stand-in for the player library's bandwidth meter.
package bandwidth

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/** The meter's hook for network-type changes; held weakly by util.NetworkTypeUpdate. */
class MeterListener(val meter: BandwidthMeter)

fun interface BandwidthListener {
    fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long)
}

/** Estimates bandwidth (bit/s), starting from a default for the network type and country. */
class BandwidthMeter(val context: Context?, val resetOnNetworkChange: Boolean) {
    var networkType = 0
    var countryCode: String? = null
    var bitrateEstimate = FALLBACK
    var streamCount = 0
    var sampleStartMs = 0L
    var sampleBytes = 0L
    var totalElapsedMs = 0L
    var totalBytes = 0L
    var lastReportedBitrate = 0L
    val samples = SlidingSamples(2000)
    private val listeners = CopyOnWriteArrayList<BandwidthListener>()

    fun addEventListener(listener: BandwidthListener) {
        listeners += listener
    }

    /** Default estimate for [type] (ethernet as wifi), by the country's group; middle group when unknown. */
    fun initialBitrate(type: Int): Long {
        val tiers = ESTIMATES[if (type == 7) 2 else type] ?: return FALLBACK
        return tiers[GROUPS[countryCode] ?: 1]
    }

    /** Tells listeners of a sample, unless it is empty and repeats the last reported bitrate. */
    fun notifyBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        if (elapsedMs == 0 && bytes == 0L && bitrate == lastReportedBitrate) return
        lastReportedBitrate = bitrate
        listeners.forEach { it.onBandwidthSample(elapsedMs, bytes, bitrate) }
    }

    companion object {
        const val FALLBACK = 1_000_000L

        // Per network type: fast, middle and slow country groups.
        private val ESTIMATES = mapOf(
            2 to longArrayOf(10_000_000, 5_000_000, 2_000_000),
            3 to longArrayOf(200_000, 100_000, 50_000),
            4 to longArrayOf(1_500_000, 700_000, 300_000),
            5 to longArrayOf(6_000_000, 3_000_000, 1_000_000),
            9 to longArrayOf(20_000_000, 10_000_000, 5_000_000),
        )
        private val GROUPS = mapOf("KR" to 0, "SG" to 0, "JP" to 0, "IN" to 2, "NG" to 2, "PK" to 2)
    }
}

/** Weighted samples within [maxWeight]; the oldest give way first. */
class SlidingSamples(private val maxWeight: Int) {
    class Sample(val index: Int, var weight: Int, val value: Float)

    val entries: MutableList<Sample> = ArrayList()
    var recentIndex = -1 // index given to the newest sample; -1 before any
    var totalWeight = 0
    var sampleCount = 0

    fun addSample(weight: Int, value: Float) {
        entries += Sample(++recentIndex, weight, value)
        sampleCount++
        totalWeight += weight
        while (totalWeight > maxWeight) {
            val oldest = entries[0]
            val excess = totalWeight - maxWeight
            if (oldest.weight <= excess) {
                entries.removeAt(0)
                sampleCount--
                totalWeight -= oldest.weight
            } else {
                oldest.weight -= excess
                totalWeight -= excess
            }
        }
    }
}
