/*
 * Wraps one event write as a section for the scheduler to run under its guard. execute stores the
 * event for the given context in the scheduler's store and returns null, whatever the kind field
 * holds.
 */
package app.bridge;

import scheduling.EventScheduler;
import scheduling.GuardedSection;
import transport.Event;
import transport.EventContext;

/** Work run under the scheduler's guard. Kind 2 persists the event for its context. */
public final class GuardedTask implements GuardedSection {
    public final EventScheduler scheduler;
    public final EventContext context;
    public final Event event;
    public final int kind;

    public GuardedTask(EventScheduler scheduler, EventContext context, Event event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        scheduler.store.persist(context, event);
        return null;
    }
}
