/*
 * Walks an ImmutableList in both directions without changing it. cursor sits between elements,
 * ranging from 0 to size: next returns the element at cursor and then advances, while previous
 * steps back and returns the element it lands on. size is read once at construction, and add,
 * remove and set always throw UnsupportedOperationException. For a list of 3 started at 3, hasNext
 * is false, previous returns index 2 and leaves cursor at 2, so previousIndex is then 1.
 */
package auth.internal;

import java.util.Iterator;
import java.util.ListIterator;

import errors.Throwables;
import util.Unreachable;

public final class ImmutableListIterator implements ListIterator, Iterator {
   public final ImmutableList list;
   public final int size;
   public int cursor;

   public ImmutableListIterator(ImmutableList list, int start) {
      int listSize = list.size();
      // start may equal the size, which places the cursor after the last element.
      if (start < 0 || start > listSize) {
         Throwables.indexOutOfBounds(Preconditions.indexMessage(start, listSize, "index"));
         throw null;
      }

      this.size = listSize;
      this.cursor = start;
      this.list = list;
   }

   public final Object getElement(int index) {
      // Reads through the list's own get method rather than an array.
      return this.list.get(index);
   }

   @Override
   public final void add(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean hasNext() {
      boolean result;
      if (this.cursor < this.size) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final boolean hasPrevious() {
      int position = this.cursor;
      return position > 0;
   }

   @Override
   public final Object next() {
      if (this.hasNext()) {
         int position = this.cursor;
         this.cursor = position + 1;
         return this.getElement(position);
      } else {
         Unreachable.noSuchElement();
         return null;
      }
   }

   @Override
   public final int nextIndex() {
      return this.cursor;
   }

   @Override
   public final Object previous() {
      if (this.hasPrevious()) {
         int position = this.cursor - 1;
         this.cursor = position;
         return this.getElement(position);
      } else {
         Unreachable.noSuchElement();
         return null;
      }
   }

   @Override
   public final int previousIndex() {
      return this.cursor - 1;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void set(Object element) {
      throw new UnsupportedOperationException();
   }
}
