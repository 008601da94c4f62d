// Stand-in for the player library's holder of the analytics collector.
package playback;

import analytics.AnalyticsCollector;

public class PlayerHost {
    public final AnalyticsCollector analytics;

    public PlayerHost(AnalyticsCollector analytics) {
        this.analytics = analytics;
    }
}
