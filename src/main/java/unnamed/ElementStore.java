/*
 * Column-oriented storage for canvas elements: parallel arrays indexed by element number hold the
 * object, flag word, four-slot bounding box, sort key, paint order and packed weight and level.
 * Entries are appended at the end and removed by moving the last entry into the gap, so removing
 * one entry can change another entry's index. Lookups by object and kind go through a 1024-bucket
 * cache that remembers one index per hash and falls back to a linear scan. Paint order is kept
 * lazily: changes set needsSort, and ensureSorted reorders sortOrder before use.
 */
package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public abstract class ElementStore {
   public Object[] objects;
   public int[] flags;
   public double[] bounds;
   public Enum<?>[] types;
   int[] hashBuckets;
   int[] sortKeys;
   int[] sortOrder;
   int[] packedData;
   int totalWeight;
   public int count;
   boolean indexed;
   boolean needsSort;
   DisplayMode mode;

   public ElementStore() {
      this.mode = DisplayMode.DISABLED;
      this.indexed = true;
      this.needsSort = false;
      this.count = 0;
      this.objects = new Object[8];
      this.bounds = new double[this.objects.length * 4];
      this.flags = new int[this.objects.length];
      // The bucket count stays at 1024 and never grows; each bucket caches only one index, and
      // misses fall back to a scan.
      this.hashBuckets = new int[1024];
      this.sortKeys = new int[this.objects.length];
      this.sortOrder = new int[this.objects.length];
      this.packedData = new int[this.objects.length];
      Arrays.fill(this.hashBuckets, -1);
   }

   static int cantorPair(int a, int b) {
      // Cantor pairing of hash code and kind ordinal. Example: a = 3 and b = 1 give (4 × 5 / 2) +
      // 3 = 13, which is bucket 13 of 1024.
      return Math.abs(((a + b) * (a + b + 1) >> 1) + a);
   }

   public final int indexOf(Object target, Enum<?> type) {
      return this.lookupIndex(target, type, cantorPair(target.hashCode(), type.ordinal()) % this.hashBuckets.length);
   }

   final int lookupIndex(Object target, Enum<?> type, int hash) {
      // A cached index is used only if it still holds the same object, by identity, and the same
      // kind; otherwise a full scan refreshes the bucket.
      if (this.hashBuckets[hash] >= 0 && this.objects[this.hashBuckets[hash]] == target && this.getType(this.hashBuckets[hash]) == type) {
         return this.hashBuckets[hash];
      } else {
         for(int i = 0; i < this.count; ++i) {
            if (this.objects[i] == target && this.getType(i) == type) {
               this.hashBuckets[hash] = i;
               return i;
            }
         }

         return -1;
      }
   }

   public final int getFlags(int index) {
      // Only the low 16 bits are flags; the upper 16 hold the kind ordinal set by appendEntry.
      return this.flags[index] & '\uffff';
   }

   public final void setFlagBits(int index, boolean enabled, int mask) {
      if (enabled) {
         this.flags[index] |= mask;
      } else {
         this.flags[index] &= ~mask;
      }

   }

   public final boolean hasFlag(int index, int bitmask) {
      return (this.getFlags(index) & bitmask) == bitmask;
   }

   public final void setSelected(int index, boolean enabled) {
      this.setFlagBits(index, enabled, 8);
   }

   public final float getRelativeWeight(int index) {
      // Share of totalWeight, or 0 when the total is 0. Example: a weight of 30 out of 120 gives
      // 0.25.
      return this.totalWeight == 0 ? 0.0F : (float)this.getWeight(index) / (float)this.totalWeight;
   }

   public final int getWeight(int index) {
      return this.packedData[index] & '\uffff';
   }

   public final int getLevel(int index) {
      // Takes the upper 16 bits, with the sign kept by the arithmetic shift; getWeight takes the
      // lower 16.
      return this.packedData[index] >> 16;
   }

   public abstract Enum<?> getType(int index);

   public final Rectangle2D computeBounds() {
      if (this.count == 0) {
         return new Rectangle2D.Double((double)0.0F, (double)0.0F, (double)1.0F, (double)1.0F);
      } else {
         int i = 0;

         // Only entries with bit 8 count toward the bounds; if none have it, the unit box is
         // returned, as for an empty store.
         while(i < this.count && !this.hasFlag(i, 8)) {
            ++i;
         }

         if (i == this.count) {
            return new Rectangle2D.Double((double)0.0F, (double)0.0F, (double)1.0F, (double)1.0F);
         }

         Rectangle2D result = new Rectangle2D.Double(this.bounds[4 * i], this.bounds[4 * i + 1], this.bounds[4 * i + 2] - this.bounds[4 * i], this.bounds[4 * i + 3] - this.bounds[4 * i + 1]);

         // Starts from the first counted entry and grows the rectangle by both corners of each
         // later counted one.
         while(i < this.count) {
            if (this.hasFlag(i, 8)) {
               result.add(this.bounds[4 * i], this.bounds[4 * i + 1]);
               result.add(this.bounds[4 * i + 2], this.bounds[4 * i + 3]);
            }

            ++i;
         }

         return result;
      }
   }

   public final void setBounds(int index, double minX, double minY, double maxX, double maxY) {
      int i = index << 2;
      this.bounds[i] = minX;
      this.bounds[i + 1] = minY;
      this.bounds[i + 2] = maxX;
      this.bounds[i + 3] = maxY;
   }

   /**
    * Adds an entry and returns its index. The arrays double when full, and the kind ordinal goes
    * into the upper 16 bits of flags.
    */
   public final int appendEntry(Object obj, Enum<?> type, int sortKey) {
      if (this.count == this.objects.length) {
         int n = this.count * 2;
         this.objects = Arrays.copyOf(this.objects, n);
         this.bounds = Arrays.copyOf(this.bounds, n * 4);
         this.flags = Arrays.copyOf(this.flags, n);
         this.sortKeys = Arrays.copyOf(this.sortKeys, n);
         this.sortOrder = Arrays.copyOf(this.sortOrder, n);
         this.packedData = Arrays.copyOf(this.packedData, n);
      }
      int i = this.count++;
      this.objects[i] = obj;
      this.flags[i] = type.ordinal() << 16;
      this.sortKeys[i] = sortKey;
      this.sortOrder[i] = i;
      this.packedData[i] = 0;
      this.needsSort = true;
      return i;
   }

   /**
    * Removes an entry; the last entry takes its index.
    */
   public final void removeEntry(int index) {
      int last = --this.count;
      this.objects[index] = this.objects[last];
      this.flags[index] = this.flags[last];
      this.sortKeys[index] = this.sortKeys[last];
      this.packedData[index] = this.packedData[last];
      System.arraycopy(this.bounds, last * 4, this.bounds, index * 4, 4);
      // Cleared so a stale hash bucket cannot match it.
      this.objects[last] = null;
      // The paint order is reset to identity over the remaining entries and resorted on next use,
      // because it may still list the removed last index.
      for(int i = 0; i < this.count; ++i) {
         this.sortOrder[i] = i;
      }
      this.needsSort = true;
   }

   // sorts sortOrder by descending sortKeys
   private void quickSort(int low, int high) {
      while(high > low) {
         int pivot = this.sortKeys[this.sortOrder[high]];
         int l = low - 1;
         int m = high;

         while(true) {
            // l moves right past keys above the pivot, stopping at high; m then moves left past
            // keys below it, stopping at low.
            if (pivot < this.sortKeys[this.sortOrder[++l]] && l != high) {
               continue;
            }

            while(pivot > this.sortKeys[this.sortOrder[--m]] && m != low) {
            }

            if (l >= m) {
               break;
            }

            this.swapOrder(l, m);
         }

         this.swapOrder(l, high);
         // Recurses on the left part and loops on the right part in place of a second recursive
         // call.
         this.quickSort(low, l - 1);
         low = l + 1;
      }

   }

   private void swapOrder(int i1, int i2) {
      int tmp = this.sortOrder[i1];
      this.sortOrder[i1] = this.sortOrder[i2];
      this.sortOrder[i2] = tmp;
   }

   final void ensureSorted() {
      if (this.needsSort) {
         this.quickSort(0, this.count - 1);
         this.needsSort = false;
      }

   }
}
