package auth.internal;

import features.ApiFeature;

/**
 * Index checks for the immutable lists, and the features of the authorization API.
 */
public final class Preconditions {
   public static final ApiFeature[] FEATURES = {new ApiFeature("authorization", 1L)};

   private Preconditions() {
   }

   /**
    * Message for an index outside 0..size, e.g. "index (4) must not be greater than size (3)".
    */
   public static String indexMessage(int index, int size, String desc) {
      if (index < 0) {
         return desc + " (" + index + ") must not be negative";
      }
      if (size < 0) {
         throw new IllegalArgumentException("negative size: " + size);
      }
      return desc + " (" + index + ") must not be greater than size (" + size + ")";
   }

   /**
    * Returns index when 0 <= index < size.
    */
   public static int checkElementIndex(int index, int size) {
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException(index < 0 ? indexMessage(index, size, "index")
               : "index (" + index + ") must be less than size (" + size + ")");
      }
      return index;
   }

   /**
    * Passes when 0 <= start <= end <= size.
    */
   public static void checkPositionIndexes(int start, int end, int size) {
      if (start < 0 || start > size) {
         throw new IndexOutOfBoundsException(indexMessage(start, size, "start index"));
      }
      if (end < start || end > size) {
         throw new IndexOutOfBoundsException(end > size ? indexMessage(end, size, "end index")
               : "end index (" + end + ") must not be less than start index (" + start + ")");
      }
   }
}
