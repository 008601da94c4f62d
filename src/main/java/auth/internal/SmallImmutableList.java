/*
 * Array-backed ImmutableList exposing the first count slots of elements. startIndex 0 and endIndex
 * count describe that range of the internal array, and EMPTY is one shared zero-length instance.
 */
package auth.internal;

import java.util.Objects;

public final class SmallImmutableList extends ImmutableList {
   public static final SmallImmutableList EMPTY = new SmallImmutableList(0, new Object[0]);
   public final transient Object[] elements;
   public final transient int count;

   public SmallImmutableList(int count, Object[] elements) {
      // The array is stored as given, not copied, and count is not checked against its length.
      this.elements = elements;
      this.count = count;
   }

   @Override
   public final Object[] internalArray() {
      return this.elements;
   }

   @Override
   public final int startIndex() {
      return 0;
   }

   @Override
   public final int endIndex() {
      return this.count;
   }

   @Override
   public final boolean isPartial() {
      return false;
   }

   @Override
   public final int copyInto(Object[] target) {
      Object[] source = this.elements;
      int copied = this.count;
      // target must hold at least count slots from index 0, or arraycopy throws
      // IndexOutOfBoundsException.
      System.arraycopy(source, 0, target, 0, copied);
      return copied;
   }

   @Override
   public final Object get(int index) {
      Preconditions.checkElementIndex(index, this.count);
      Object element = this.elements[index];
      // A null slot inside the range makes get throw NullPointerException.
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final int size() {
      return this.count;
   }
}
