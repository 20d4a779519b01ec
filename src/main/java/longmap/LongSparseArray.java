package longmap;

/**
 * Maps long keys to values kept in sorted parallel arrays. Deleted slots keep their key and hold
 * TOMBSTONE until gc compacts them, and count includes those slots until then.
 */
public class LongSparseArray<E> implements Cloneable {
   // marks a removed slot until the arrays are compacted
   private static final Object TOMBSTONE = new Object();
   private boolean garbageNeeded = false;
   private long[] keys;
   private Object[] values;
   private int count;

   public LongSparseArray() {
      this(10);
   }

   public LongSparseArray(int initialCapacity) {
      // Zero capacity shares the empty arrays, and the first put allocates.
      if (initialCapacity == 0) {
         this.keys = ArrayHelpers.EMPTY_LONGS;
         this.values = ArrayHelpers.EMPTY_OBJECTS;
      } else {
         initialCapacity = ArrayHelpers.idealSize(initialCapacity);
         this.keys = new long[initialCapacity];
         this.values = new Object[initialCapacity];
      }

   }

   /**
    * Moves live entries to the front in order. For example, keys [1,3,5,7] with values [a,T,c,T]
    * become [1,5] with count 2. Vacated value slots are nulled.
    */
   private void gc() {
      int n = this.count;
      long[] keys = this.keys;
      Object[] values = this.values;
      int o = 0;

      for(int i = 0; i < n; ++i) {
         Object val = values[i];
         if (val != TOMBSTONE) {
            if (i != o) {
               keys[o] = keys[i];
               values[o] = val;
               values[i] = null;
            }

            ++o;
         }
      }

      this.garbageNeeded = false;
      this.count = o;
   }

   public void put(long key, E value) {
      int i = this.count;
      // A key not above the last key goes through the sorted insert. Larger keys append.
      if (i != 0 && key <= this.keys[i - 1]) {
         this.insert(key, value);
      } else {
         // Compacts only when the arrays are full, since freeing tombstones may avoid growing.
         if (this.garbageNeeded && i >= this.keys.length) {
            this.gc();
         }

         i = this.count;
         if (i >= this.keys.length) {
            int n = ArrayHelpers.idealSize(i + 1);
            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
         }

         this.keys[i] = key;
         this.values[i] = value;
         ++i;
         this.count = i;
      }
   }

   /**
    * Nulls values so they can be collected. Keys are left in place because count bounds them.
    */
   public void clear() {
      int n = this.count;
      Object[] values = this.values;

      for(int i = 0; i < n; ++i) {
         values[i] = null;
      }

      this.count = 0;
      this.garbageNeeded = false;
   }

   @Override
   public LongSparseArray<E> clone() {
      try {
         LongSparseArray<E> clone = (LongSparseArray)super.clone();
         // The arrays are copied, but the value objects are shared with the original.
         clone.keys = (long[])this.keys.clone();
         clone.values = (Object[])this.values.clone();
         return clone;
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }
   }

   public boolean containsKey(long key) {
      return this.indexOfKey(key) >= 0;
   }

   public E get(long key) {
      return this.get(key, null);
   }

   public E get(long key, E valueIfKeyNotFound) {
      int i = ArrayHelpers.binarySearch(this.keys, this.count, key);
      // No compaction happens here, so a found key may still be a tombstone and is checked.
      if (i >= 0 && this.values[i] != TOMBSTONE) {
         return (E) this.values[i];
      } else {
         return valueIfKeyNotFound;
      }
   }

   public int indexOfKey(long key) {
      if (this.garbageNeeded) {
         this.gc();
      }

      return ArrayHelpers.binarySearch(this.keys, this.count, key);
   }

   public boolean isEmpty() {
      return this.size() == 0;
   }

   /**
    * After compaction, index is valid from 0 to size() minus one.
    */
   public long keyAt(int index) {
      if (this.garbageNeeded) {
         this.gc();
      }

      return this.keys[index];
   }

   /**
    * Replaces the value if the key exists. Otherwise ~i is the insertion point; for example, -3
    * gives index 2.
    */
   public void insert(long key, E value) {
      int i = ArrayHelpers.binarySearch(this.keys, this.count, key);
      if (i >= 0) {
         this.values[i] = value;
      } else {
         i = ~i;
         // A tombstone at the insertion point takes the key in place without breaking sort order.
         if (i < this.count && this.values[i] == TOMBSTONE) {
            this.keys[i] = key;
            this.values[i] = value;
         } else {
            if (this.garbageNeeded && this.count >= this.keys.length) {
               this.gc();
               // Compaction shifts entries, so the insertion point is searched again.
               i = ~ArrayHelpers.binarySearch(this.keys, this.count, key);
            }

            if (this.count >= this.keys.length) {
               int n = ArrayHelpers.idealSize(this.count + 1);
               long[] nkeys = new long[n];
               Object[] nvalues = new Object[n];
               System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
               System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
               this.keys = nkeys;
               this.values = nvalues;
            }

            if (this.count - i != 0) {
               System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
               System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.count++;
         }

      }
   }

   /**
    * Only marks the slot. Keys stay put so the arrays remain sorted for binary search.
    */
   public void delete(long key) {
      int i = ArrayHelpers.binarySearch(this.keys, this.count, key);
      if (i >= 0 && this.values[i] != TOMBSTONE) {
         this.values[i] = TOMBSTONE;
         this.garbageNeeded = true;
      }

   }

   public void removeAt(int index) {
      if (this.values[index] != TOMBSTONE) {
         this.values[index] = TOMBSTONE;
         this.garbageNeeded = true;
      }

   }

   public int size() {
      if (this.garbageNeeded) {
         this.gc();
      }

      return this.count;
   }

   public E valueAt(int index) {
      if (this.garbageNeeded) {
         this.gc();
      }

      return (E) this.values[index];
   }

   @Override
   public String toString() {
      if (this.size() <= 0) {
         return "{}";
      } else {
         StringBuilder buffer = new StringBuilder(this.count * 28);
         buffer.append('{');

         for(int i = 0; i < this.count; ++i) {
            if (i > 0) {
               buffer.append(", ");
            }

            long key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = this.valueAt(i);
            // Prints a placeholder when the map holds itself, avoiding endless recursion.
            if (value != this) {
               buffer.append(value);
            } else {
               buffer.append("(this Map)");
            }
         }

         buffer.append('}');
         return buffer.toString();
      }
   }
}
