/*
 * Read-only view of length elements of delegate starting at offset, sharing its internal array
 * without copying. Indexes are shifted by offset before reaching the delegate, and startIndex and
 * endIndex add the delegate's own start. With delegate start 2, offset 3 and length 4, they are 5
 * and 9, and get(1) reads delegate.get(4).
 */
package auth.internal;

public final class SubImmutableList extends ImmutableList {
   public final ImmutableList delegate;
   public final transient int offset;
   public final transient int length;

   public SubImmutableList(ImmutableList delegate, int offset, int length) {
      this.delegate = delegate;
      this.offset = offset;
      this.length = length;
   }

   @Override
   public final Object[] internalArray() {
      return this.delegate.internalArray();
   }

   @Override
   public final int startIndex() {
      int delegateStart = this.delegate.startIndex();
      return delegateStart + this.offset;
   }

   @Override
   public final int endIndex() {
      int delegateStart = this.delegate.startIndex();
      int start = this.offset;
      return delegateStart + start + this.length;
   }

   @Override
   public final boolean isPartial() {
      return true;
   }

   @Override
   public final ImmutableList subList(int fromIndex, int toIndex) {
      Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
      ImmutableList source = this.delegate;
      int start = this.offset;
      // Slicing maps straight onto the delegate, so with offset 3, subList(0, 2) becomes
      // delegate.subList(3, 5); the new list comes from delegate rather than wrapping this view.
      return source.subList(fromIndex + start, toIndex + start);
   }

   @Override
   public final Object get(int index) {
      Preconditions.checkElementIndex(index, this.length);
      ImmutableList source = this.delegate;
      int start = this.offset;
      return source.get(index + start);
   }

   @Override
   public final int size() {
      return this.length;
   }
}
