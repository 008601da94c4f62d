package app.bridge;

import java.util.Objects;
import java.util.regex.Pattern;

/** One queued "op!name" entry; op "S" subscribes to the named topic and "U" unsubscribes. */
public final class QueuedOperation {
    static final Pattern PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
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
