/*
 * Presents the range of an int array from index d up to, but not including, e as a fixed-size
 * List<Integer>. Reads and writes go straight to the array, so changes show in both the array and
 * the view. List indexes are relative to d and are checked with xs1.a before use. subList returns
 * another view over the same array. equals and hashCode compare element values.
 */
package c.b.c.c;

import c.b.b.b.e.a.xs1;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

// list view of the int values of an array between a start index and an end index
public class a_2 extends AbstractList<Integer> implements RandomAccess, Serializable {

   public final int[] c_4;
   /**
    * d is the inclusive start and e the exclusive end within c_4, so size is e - d.
    */
   public final int d;
   public final int e;

   public a_2(int[] array, int start, int end) {
      this.c_4 = array;
      this.d = start;
      this.e = end;
   }

   @Override
   public boolean contains(Object target) {
      return indexOf(target) != -1;
   }

   @Override
   public Integer get(int index) {
      xs1.a(index, size());
      return c_4[d + index];
   }

   @Override
   public int indexOf(Object target) {
      if (target instanceof Integer) {
         int value = (Integer) target;
         for (int i = d; i < e; i++) {
            if (c_4[i] == value) {
               // Results are relative to d. For example, with d = 2 and a match at array index 5,
               // the result is 3.
               return i - d;
            }
         }
      }
      return -1;
   }

   @Override
   public int lastIndexOf(Object target) {
      if (target instanceof Integer) {
         int value = (Integer) target;
         for (int i = e - 1; i >= d; i--) {
            if (c_4[i] == value) {
               return i - d;
            }
         }
      }
      return -1;
   }

   @Override
   public Integer set(int index, Integer newValue) {
      xs1.a(index, size());
      int oldValue = c_4[d + index];
      // The old value is read first. A null throws before the array changes.
      if (newValue == null) {
         throw new NullPointerException();
      }
      c_4[d + index] = newValue;
      return oldValue;
   }

   @Override
   public boolean equals(Object object) {
      if (object == this) {
         return true;
      }
      if (object instanceof a_2) {
         a_2 that = (a_2) object;
         int size = size();
         if (that.size() != size) {
            return false;
         }
         for (int i = 0; i < size; i++) {
            if (c_4[d + i] != that.c_4[that.d + i]) {
               return false;
            }
         }
         return true;
      }
      return super.equals(object);
   }

   @Override
   public int hashCode() {
      int hash = 1;
      for (int i = d; i < e; i++) {
         // This matches the List.hashCode formula, since an Integer's hash is its value. Equal
         // lists of other types therefore hash the same.
         hash = 31 * hash + c_4[i];
      }
      return hash;
   }

   @Override
   public boolean isEmpty() {
      return false;
   }

   @Override
   public int size() {
      return e - d;
   }

   @Override
   public List<Integer> subList(int fromIndex, int toIndex) {
      xs1.a(fromIndex, toIndex, size());
      // An empty range gives Collections.emptyList instead of an a_2, so a view made here always
      // holds at least one element, as isEmpty and toString expect.
      if (fromIndex == toIndex) {
         return Collections.emptyList();
      }
      // The offsets become absolute. For example, with d = 2, fromIndex 1 and toIndex 3, the new
      // view covers array indexes 3 to 5, with 5 excluded.
      return new a_2(c_4, d + fromIndex, d + toIndex);
   }

   @Override
   public String toString() {
      // The initial capacity allows about five characters per element.
      StringBuilder builder = new StringBuilder(size() * 5);
      builder.append('[').append(c_4[d]);
      for (int i = d + 1; i < e; i++) {
         builder.append(", ").append(c_4[i]);
      }
      return builder.append(']').toString();
   }
}
