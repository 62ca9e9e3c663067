/*
 * Unit tests for helper classes in app.adfree, run as two nested classes by the Enclosed runner:
 * one on the plain JVM and one under Robolectric for code that needs Android classes. Each test
 * fixes a behaviour with a worked case: activation in a node tree, a release guard, list iterator
 * bounds, segment removal as slots are cleaned and pointers dropped, protobuf encoder registration
 * and errors, value appending, file name classification, and stream-to-file copying.
 */
package app.adfree;

import static org.junit.Assert.*;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules stated by the library copies in app.adfree; nothing in the app calls them. */
@RunWith(Enclosed.class)
public class LibraryFragmentsTest {

    /** Plain JVM: these files need no Android. */
    public static class Jvm {
        /**
         * Adds itself to the shared list when onActivate runs, so the test can see which nodes
         * were told.
         */
        static class Node extends ChildStateNode {
            final List<Node> told;
            Node(List<Node> told) { this.told = told; }
            @Override public void onActivate() { told.add(this); }
        }

        @Test
        public void childStateNodeActivatesShallowDeactivatesDeepClearsOnlyItself() {
            List<Node> told = new ArrayList<>();
            Node root = new Node(told), child = new Node(told), grandchild = new Node(told);
            root.addChild(child);
            child.addChild(grandchild);
            // Activation sets the root's own flag and calls onActivate on each direct child, but
            // does not set the child's flag.
            root.activate();
            assertTrue(root.isActive());
            assertEquals(List.of(child), told); // only direct children are told
            assertFalse(child.isActive());      // and their state stays
            child.activate();
            grandchild.activate();
            root.deactivate();                  // recurses over the whole subtree
            assertFalse(root.isActive() || child.isActive() || grandchild.isActive());
            child.activate();
            root.activate();
            // clearChildren deactivates the root and empties its list, but leaves the former
            // children's flags alone.
            root.clearChildren();
            assertFalse(root.isActive());
            assertTrue(root.children.isEmpty());
            assertTrue(child.isActive());       // removed children keep their state
        }

        @Test
        public void releaseGuardThrowsOnlyWhileReleased() {
            // create hands back the ActiveGuard variant, and setReleased can switch release on and
            // off again.
            ReleaseGuard guard = ReleaseGuard.create();
            assertTrue(guard instanceof ReleaseGuard.ActiveGuard);
            guard.ensureNotReleased();
            guard.setReleased(true);
            assertThrows(IllegalStateException.class, guard::ensureNotReleased);
            guard.setReleased(false);
            guard.ensureNotReleased();
        }

        /**
         * Builds an iterator over the three characters of "abc", starting at the given cursor; the
         * anonymous class only supplies getItem.
         */
        static IndexedListIterator abc(int position) {
            return new IndexedListIterator(3, position) {
                @Override public Object getItem(int i) { return "abc".charAt(i); }
            };
        }

        @Test
        public void indexedListIteratorKeepsItsCursorWithinZeroToSize() {
            // A valid start position is 0 through size inclusive, so 4 and -1 are rejected at
            // construction.
            assertThrows(IndexOutOfBoundsException.class, () -> abc(4));
            assertThrows(IndexOutOfBoundsException.class, () -> abc(-1));
            IndexedListIterator end = abc(3); // may start past the last element
            assertFalse(end.hasNext());
            assertThrows(NoSuchElementException.class, end::next);
            // At cursor 3, previousIndex is 2 and previous returns 'c', moving the cursor back to
            // 2.
            assertEquals(2, end.previousIndex());
            assertEquals('c', end.previous());
            IndexedListIterator start = abc(0);
            assertFalse(start.hasPrevious());
            assertThrows(NoSuchElementException.class, start::previous);
            assertEquals('a', start.next());
            assertEquals(1, start.nextIndex());
            // next moves the cursor from 0 to 1 and previous moves it back, returning 'a' both
            // times.
            assertEquals('a', start.previous()); // next then previous gives the same element
            assertEquals(0, start.nextIndex());
        }

        /**
         * Test segment with a fixed slot count; the superclass receives the previous segment and
         * the starting pointer count.
         */
        static class Seg extends Segment {
            final int size;
            Seg(Seg prev, int pointers, int size) { super(0, prev, pointers); this.size = size; }
            @Override public int getSize() { return size; }
            @Override public void onCancellation(int index, Throwable cause, CoroutineContext context) { }
        }

        @Test
        public void segmentPacksPointersAboveCleanedSlots() {
            // head starts with one pointer and two slots; mid and tail start with no pointers and
            // one slot each.
            Seg head = new Seg(null, 1, 2), mid = new Seg(head, 0, 1), tail = new Seg(mid, 0, 1);
            head.trySetNext(mid);
            mid.trySetNext(tail);
            tail.increasePointers();  // every slot cleaned, no pointers, but the tail stays
            assertFalse(tail.isRemoved());
            // On a one-slot segment with no pointers, one increasePointers call unlinks it, while
            // the tail stays linked under the same call.
            mid.increasePointers();   // its only slot cleaned: unlinked
            assertTrue(mid.isRemoved());
            // Removing mid links its neighbours directly: head.next becomes tail, and tail.prev
            // becomes head.
            assertSame(tail, head.getNext());
            assertSame(head, tail.getPrev());
            head.increasePointers();
            head.increasePointers();  // all cleaned, one pointer left
            assertFalse(head.isRemoved());
            // tryAcquire adds a pointer to the live head, so 1 + 1 = 2 pointers. Two releases are
            // needed: the first returns false, and the second drops the last pointer and removes
            // the segment.
            assertTrue(head.tryAcquire());
            assertFalse(head.releaseReference());
            assertTrue(head.releaseReference()); // last pointer gone
            assertTrue(head.isRemoved());
            assertFalse(head.tryAcquire());
        }

        static class Msg { final int v; Msg(int v) { this.v = v; } }
        static class Unknown { }
        static final FieldDescriptor FIELD =
                FieldDescriptor.builder("v").withProperty(AtProtobuf.builder().tag(1).build()).build();
        /**
         * Key byte 8 is field 1 with wire type 0, since 1 << 3 | 0 = 8. 150 = 22 + 1·128, so its
         * low seven bits, 22, are written with the continuation bit set (0x96), followed by 1.
         */
        static final byte[] V150 = {8, (byte) 0x96, 1}; // field 1, varint 150

        @Test
        public void protobufEncoderWritesRegisteredEncodersAndRejectsMissingOnes() {
            ProtobufEncoder.ProtobufEncoderBuilder builder = ProtobufEncoder.builder();
            ValueEncoder<Msg> asValue = (m, c) -> c.add("x");
            ObjectEncoder<Msg> asObject = (m, c) -> c.add(FIELD, m.v);
            builder.registerEncoder(Msg.class, asValue);
            // For one type, registering an object encoder removes any value encoder and the
            // reverse, so the last registration wins.
            builder.registerEncoder(Msg.class, asObject); // drops the value encoder
            ProtobufEncoder encoder = builder.build();
            assertArrayEquals(V150, encoder.encodeToBytes(new Msg(150)));
            // build() has already taken its encoders, so later builder changes leave the built
            // encoder as it was.
            builder.registerEncoder(Msg.class, asValue);  // drops the object encoder, later than build()
            assertArrayEquals(V150, encoder.encodeToBytes(new Msg(150)));
            // A message type registered only with a value encoder cannot be encoded at top level,
            // so the fresh build throws.
            assertThrows(EncodingException.class, () -> builder.build().encodeToBytes(new Msg(150)));

            ObjectEncoder<Msg> nestsUnknown = (m, c) -> c.add(FIELD, new Unknown());
            EncodingException missing = assertThrows(EncodingException.class, () ->
                    ProtobufEncoder.builder().registerEncoder(Msg.class, nestsUnknown).build()
                            .encodeToBytes(new Msg(1)));
            // The error names the missing type by its canonical name.
            assertEquals("Couldn't find encoder for type " + Unknown.class.getCanonicalName(),
                    missing.getMessage());

            ObjectEncoder<Msg> failsAfterField = (m, c) -> {
                c.add(FIELD, m.v);
                throw new IOException("broken");
            };
            // The IOException raised inside the encoder does not escape; the bytes written before
            // it come back as the result.
            assertArrayEquals(V150, ProtobufEncoder.builder().registerEncoder(Msg.class, failsAfterField)
                    .build().encodeToBytes(new Msg(150))); // partial bytes, no exception
        }

        @Test
        public void textAppendPrefersFormatterAndAppendsCharactersAsChars() throws IOException {
            StringBuilder log = new StringBuilder();
            // Whole sequences are logged in brackets and single chars bare, so the log shows which
            // append overload was used.
            Appendable out = new Appendable() {
                @Override public Appendable append(CharSequence s) { log.append('[').append(s).append(']'); return this; }
                @Override public Appendable append(CharSequence s, int b, int e) { return append(s.subSequence(b, e)); }
                @Override public Appendable append(char c) { log.append(c); return this; }
            };
            Function1<Object, String> formatter = o -> "f" + o;
            // With a formatter, even a char goes through it and is appended as a sequence, giving
            // "[fx]".
            TextAppendKt.appendValue(out, 'x', formatter);
            // Without a formatter, a Character uses append(char) and shows bare; strings, numbers
            // and null go through their string form in brackets.
            TextAppendKt.appendValue(out, 'y', null);
            TextAppendKt.appendValue(out, "s", null);
            TextAppendKt.appendValue(out, 7, null);
            TextAppendKt.appendValue(out, null, null);
            assertEquals("[fx]y[s][7][null]", log.toString());
        }
    }

    /** StreamCopier uses TextUtils and logs through android.util.Log. */
    @RunWith(RobolectricTestRunner.class)
    public static class Android {
        /**
         * Gives each test a fresh folder that is removed afterwards.
         */
        @Rule public TemporaryFolder tmp = new TemporaryFolder();

        @Test
        public void streamCopierSortsNamesByTheTable() {
            // The extension keeps its dot and is lowercased; a dot only in a parent folder name
            // does not count, and a trailing dot gives ".".
            assertEquals(".mp4", StreamCopier.getExtension("/sdcard/Clip.MP4"));
            assertEquals("", StreamCopier.getExtension(null));
            assertEquals("", StreamCopier.getExtension("/a.b/c"));
            assertEquals(".", StreamCopier.getExtension("name."));
            assertEquals("pic", StreamCopier.getCategory("photo.JPG"));
            // A dot-prefixed name such as ".jpg" is still classified by that extension.
            assertEquals("pic", StreamCopier.getCategory("/x/.jpg"));
            assertEquals("video", StreamCopier.getCategory("/x.y/clip.3gp"));
            assertEquals("other", StreamCopier.getCategory(null));
            assertEquals("other", StreamCopier.getCategory("/a.jpg/noext"));
            assertEquals("other", StreamCopier.getCategory("a.xyz"));
            assertEquals("text/xml", StreamCopier.getMimeType(new File("a.XML"))); // earlier row wins
            assertEquals("application/rar", StreamCopier.getMimeType(new File("a.rar"))); // table, not map
            assertEquals("*/*", StreamCopier.getMimeType(new File("a.amr")));
            assertEquals("*/*", StreamCopier.getMimeType(new File("noext")));
            // isCategory agrees with getCategory, so missing or unknown extensions belong to
            // "other"; a null category never matches.
            assertTrue(StreamCopier.isCategory("noext", "other"));
            assertTrue(StreamCopier.isCategory("a.xyz", "other"));
            assertTrue(StreamCopier.isCategory("a.png", "pic"));
            assertFalse(StreamCopier.isCategory("a.png", "video"));
            assertFalse(StreamCopier.isCategory("a.png", null));
            assertFalse(StreamCopier.isCategory("noext", null));
            assertTrue(StreamCopier.isVideo("A.MP4") && StreamCopier.isImage("a.webp"));
            // Both checks return false for null, and "jpg" with no dot has no extension at all.
            assertFalse(StreamCopier.isImage(null) || StreamCopier.isVideo(null) || StreamCopier.isImage("jpg"));
        }

        /**
         * Bulk reads return at most 5000 bytes, so a copy needs several reads. It can throw at the
         * end of data to make a copy fail, and close only records that it was called.
         */
        static class Source extends InputStream {
            final InputStream data;
            final boolean failAtEnd;
            boolean closed;
            Source(byte[] bytes, boolean failAtEnd) { data = new ByteArrayInputStream(bytes); this.failAtEnd = failAtEnd; }
            @Override public int read() throws IOException { return data.read(); }
            @Override public int read(byte[] b, int off, int len) throws IOException {
                // With 20000 bytes, four reads of 5000 come back, then -1.
                int n = data.read(b, off, Math.min(len, 5000)); // short reads
                if (n < 0 && failAtEnd) throw new IOException("read failed");
                return n;
            }
            @Override public void close() { closed = true; }
        }

        @Test
        public void copyStreamToFileCopiesAllBytesAndReportsFailureWithoutThrowing() throws IOException {
            byte[] bytes = new byte[20000];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
            File file = new File(tmp.getRoot(), "copy.bin");
            Source ok = new Source(bytes, false);
            assertTrue(StreamCopier.copyStreamToFile(ok, file));
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertTrue(ok.closed);

            Source failing = new Source(new byte[7], true);
            // A read failure makes the copy return false instead of throwing, and the input is
            // still closed.
            assertFalse(StreamCopier.copyStreamToFile(failing, file));
            assertTrue(failing.closed);
            // After the failed copy, the target still holds the first copy's bytes and the folder
            // holds nothing else, so no partial or leftover file remains.
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath())); // the earlier copy stays whole
            assertArrayEquals(new String[] {"copy.bin"}, tmp.getRoot().list());

            Source noFolder = new Source(bytes, false);
            // A missing parent folder is not created: the copy returns false and still closes the
            // input.
            assertFalse(StreamCopier.copyStreamToFile(noFolder, new File(tmp.getRoot(), "missing/x.bin")));
            assertTrue(noFolder.closed);
        }
    }
}
