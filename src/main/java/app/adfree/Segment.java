/*
 * Base node for a concurrent linked list of fixed-size segments. One packed int records both how
 * many pointers reference the node and how many of its slots are cleaned. Subclasses supply the
 * slot count and the cancellation handling. A node counts as removed once it has no pointers and
 * all slots are cleaned, unless it is the tail. The methods change that int atomically through the
 * shared field updater.
 */
package app.adfree;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.NotCompleted;
import kotlinx.coroutines.internal.ConcurrentLinkedListNode;

public abstract class Segment extends ConcurrentLinkedListNode implements NotCompleted {
    public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleanedAndPointers");
    // pointer count in the upper 16 bits, cleaned slot count in the lower bits
    private volatile int cleanedAndPointers;
    public final long segmentId;

    public abstract int getSize();

    public abstract void onCancellation(int index, Throwable cause, CoroutineContext context);

    public Segment(long segmentId, Segment prev, int pointers) {
        super(prev);
        this.segmentId = segmentId;
        // Starts with no cleaned slots and the pointer count in the upper 16 bits; for example, 2
        // pointers give 131072.
        this.cleanedAndPointers = pointers << 16;
    }

    @Override
    public boolean isRemoved() {
        return cleanedAndPointersUpdater.get(this) == this.getSize() && !this.isTail();
    }

    public final boolean releaseReference() {
        // Subtracts one pointer (65536). Returns true when this leaves exactly getSize with the
        // node not the tail; with size 16, one pointer and 16 cleaned slots, 65552 becomes 16 and
        // the result is true.
        return cleanedAndPointersUpdater.addAndGet(this, -65536) == this.getSize() && !this.isTail();
    }

    public final boolean tryAcquire() {
        int current;
        while (true) {
            AtomicIntegerFieldUpdater updater = cleanedAndPointersUpdater;
            current = updater.get(this);
            boolean canAcquire;
            // A removed node cannot be acquired again.
            if (current == this.getSize() && !this.isTail()) {
                canAcquire = false;
            } else {
                canAcquire = true;
            }

            if (!canAcquire) {
                return false;
            }

            // On a lost race another thread changed the value, so the loop rereads it and checks
            // for removal again.
            if (updater.compareAndSet(this, current, current + 65536)) {
                return true;
            }
        }
    }

    public final void increasePointers() {
        // Adds one to the low bits, the cleaned count. The node unlinks itself only when the total
        // equals getSize, which needs zero pointers; while pointers are held the sum is larger,
        // and removal waits for releaseReference.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == this.getSize()) {
            this.remove();
        }

    }
}
