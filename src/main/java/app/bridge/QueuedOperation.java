package app.bridge;

import java.util.Objects;

/** One queued "op!name" entry; op "S" subscribes to the named topic and "U" unsubscribes. */
public final class QueuedOperation {
    public final String operation;
    public final String name;

    public QueuedOperation(String operation, String name) {
        this.operation = operation;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QueuedOperation && operation.equals(((QueuedOperation) o).operation) && name.equals(((QueuedOperation) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operation, name);
    }
}
