// Stand-in for Firebase Auth's map of pending federated operations.
package authflow;

import java.util.HashMap;

public class OperationRegistry {
    public static final HashMap<String, Object> operations = new HashMap<>();
}
