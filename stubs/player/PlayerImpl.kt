// Stand-in for the player library's player.
package player

import analytics.AnalyticsCollector

open class PlayerImpl(@JvmField val analytics: AnalyticsCollector = AnalyticsCollector())
