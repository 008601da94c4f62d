// Stand-in for the player library's tracker of the media period queue.
package common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import collect.FrozenList;
import core.Period;
import core.Player;
import core.Timeline;
import source.PeriodKey;

public class PeriodQueueTracker {
    public FrozenList queue = FrozenList.copyOf(Collections.emptyList());
    public PeriodKey headPeriod;
    public PeriodKey targetPeriod;
    public PeriodKey currentPeriod;
    public Period period = new Period();
    public Map<PeriodKey, Timeline> timelines = new HashMap<>();

    public Object getCurrent() {
        return currentPeriod;
    }

    /** The queued period the player is in: the first with the player's period uid, else a matching head of an empty queue. */
    public static PeriodKey findCurrentPeriod(Player player, FrozenList queue, PeriodKey head, Period scratch) {
        Timeline timeline = player.getTimeline();
        if (timeline.isEmpty()) {
            return null;
        }
        Object uid = timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
        for (Object key : queue) {
            if (uid.equals(((PeriodKey) key).getUid())) {
                return (PeriodKey) key;
            }
        }
        return queue.isEmpty() && head != null && uid.equals(head.getUid()) ? head : null;
    }

    /** Pairs each known period that the timeline holds with it. */
    public void updateTimelines(Timeline timeline) {
        Map<PeriodKey, Timeline> map = new HashMap<>();
        for (Object key : queue) {
            add(map, (PeriodKey) key, timeline);
        }
        add(map, headPeriod, timeline);
        add(map, targetPeriod, timeline);
        add(map, currentPeriod, timeline);
        timelines = map;
    }

    private static void add(Map<PeriodKey, Timeline> map, PeriodKey key, Timeline timeline) {
        if (key != null && timeline.getIndexOfPeriod(key.getUid()) != -1) {
            map.put(key, timeline);
        }
    }
}
