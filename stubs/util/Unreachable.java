// Stand-in for the library's helpers that throw on paths a caller must not reach.
package util;

import java.util.NoSuchElementException;

public final class Unreachable {
   public static void noSuchElement() {
      throw new NoSuchElementException();
   }

   public static void fail() {
      throw new UnsupportedOperationException();
   }
}
