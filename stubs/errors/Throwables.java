// Stand-in for the collections library's exception helpers.
package errors;

public final class Throwables {
   public static void indexOutOfBounds(String message) {
      throw new IndexOutOfBoundsException(message);
   }
}
