/*
 * Read-only cursor over positions 0 to size−1 that moves both ways, with the element lookup left
 * to subclasses through getItem. index sits between elements: next reads at index and then
 * advances, while previous steps back and then reads. Alternating next and previous therefore
 * returns the same element twice.
 */
package app.adfree;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.NoSuchElementException;

public abstract class IndexedListIterator extends UnmodifiableListIterator {
    public int index;
    public final int size;

    public abstract Object getItem(int position);

    public IndexedListIterator(int size, int position) {
        // Guava check: position must lie in 0..size inclusive, or an IndexOutOfBoundsException is
        // thrown. position == size starts past the end; with size 3 and position 3, hasNext is
        // false and previous returns getItem(2).
        Preconditions.checkPositionIndex(position, size);
        this.size = size;
        this.index = position;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int i = this.index;
            this.index = i + 1;
            return getItem(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.index - 1;
            this.index = i;
            return getItem(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // Returns -1 when the cursor is at the start.
        return this.index - 1;
    }
}
