/*
 * Reads the head of a shared string queue without removing it and parses it into a two-part
 * operation.
 */
package app.bridge;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public final class PendingSessionHolder {

    public ComponentState client;
    public static WeakReference instanceRef;

    public final synchronized QueuedOperation parsePendingEntry() {
        ComponentState state = this.client;
        String entry;
        // The queue is locked on itself while peeking, on top of the method's lock on this holder.
        synchronized ((ArrayDeque) state.queue) {
            entry = (String) ((ArrayDeque) state.queue).peek();
        }
        boolean empty = TextUtils.isEmpty(entry);
        QueuedOperation operation = null;
        if (!empty) {
            // Entries are stored as two parts joined by '!'
            String[] parts = entry.split("!", -1);
            if (parts.length == 2) {
                operation = new QueuedOperation(parts[0], parts[1]);
            }
        }
        return operation;
    }
}
