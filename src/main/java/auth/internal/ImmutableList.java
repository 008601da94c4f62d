package auth.internal;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Read-only list over a range of a backing array. The mutators inherited from AbstractList throw
 * UnsupportedOperationException.
 */
public abstract class ImmutableList extends AbstractList<Object> implements RandomAccess {
   public abstract Object[] internalArray();

   public abstract int startIndex();

   public abstract int endIndex();

   public abstract boolean isPartial();

   @Override
   public abstract Object get(int index);

   @Override
   public abstract int size();

   /**
    * Writes the elements to target from index 0 and returns how many were written.
    */
   public int copyInto(Object[] target) {
      int size = this.size();
      for (int i = 0; i < size; i++) {
         target[i] = this.get(i);
      }
      return size;
   }

   /**
    * The whole range gives this list and an empty range gives EMPTY; otherwise a view shares this
    * list's elements.
    */
   @Override
   public ImmutableList subList(int fromIndex, int toIndex) {
      Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
      int length = toIndex - fromIndex;
      if (length == this.size()) {
         return this;
      }
      if (length == 0) {
         return SmallImmutableList.EMPTY;
      }
      return new SubImmutableList(this, fromIndex, length);
   }

   @Override
   public Object[] toArray() {
      Object[] result = new Object[this.size()];
      this.copyInto(result);
      return result;
   }

   @Override
   public Iterator<Object> iterator() {
      return this.listIterator();
   }

   @Override
   public ListIterator<Object> listIterator() {
      return this.listIterator(0);
   }

   @Override
   @SuppressWarnings("unchecked")
   public ListIterator<Object> listIterator(int index) {
      return new ImmutableListIterator(this, index);
   }
}
