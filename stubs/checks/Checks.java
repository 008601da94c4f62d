// Stand-in for Play services' precondition checks.
package checks;

public class Checks {
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
