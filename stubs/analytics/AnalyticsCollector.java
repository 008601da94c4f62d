// Stand-in for the player library's analytics collector.
package analytics;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import common.PeriodQueueTracker;
import core.Player;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import util.ListenerSet;

/** Sends each analytics event to every listener and keeps the last event time of each flag. */
public class AnalyticsCollector {
    public ListenerSet listeners = new ListenerSet();
    public PeriodQueueTracker queueTracker = new PeriodQueueTracker();
    public Player player;
    public final Map<Integer, Object> eventTimes = new HashMap<>();

    public PeriodQueueTracker getPeriods() {
        return queueTracker;
    }

    public Object eventTime(Object period) {
        // Only the clock and period, unlike the player library's collector, whose event times also
        // carry timeline, window and positions.
        return Arrays.asList(SystemClock.elapsedRealtime(), period);
    }

    public Object currentEventTime() {
        return eventTime(queueTracker.currentPeriod);
    }

    public void sendEvent(Object eventTime, int flag, Function1<Object, Unit> event) {
        eventTimes.put(flag, eventTime);
        listeners.sendEvent(flag, event);
    }

    public void dispatch(Object eventTime, int flag, Function1<Object, Unit> event) {
        sendEvent(eventTime, flag, event);
    }
}
