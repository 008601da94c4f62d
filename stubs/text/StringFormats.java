// Stand-in for the library's string-building helpers.
package text;

public final class StringFormats {
   public static String concat(int value, String prefix) {
      return prefix + value;
   }
}
