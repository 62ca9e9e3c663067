/*
 * Encodes objects to protobuf through the Firebase encoders library, using per-class ObjectEncoder
 * and ValueEncoder maps plus a fallback encoder. Encoders are registered on
 * ProtobufEncoderBuilder, where each class sits in at most one of the two maps. build() copies
 * both maps into a new ProtobufEncoder. encodeToBytes gathers the output of encode in memory.
 */
package app.adfree;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;
import com.google.firebase.encoders.proto.ProtobufDataEncoderContextAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ProtobufEncoder {

    /**
     * Keyed by Class; build() fills it with a copy of the builder's map.
     */
    public final Map objectEncoders;

    public final Map valueEncoders;

    public final ObjectEncoder fallbackEncoder;

    public ProtobufEncoder(Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Writes directly to the stream, choosing an encoder per class from the two maps or the
     * fallback.
     */
    public void encode(Object o, OutputStream outputStream) throws IOException {
        ProtobufDataEncoderContextAccess.encode(
                outputStream, objectEncoders, valueEncoders, fallbackEncoder, o);
    }

    public byte[] encodeToBytes(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A ByteArrayOutputStream writes to memory, so the catch only satisfies the checked
        // signature. EncodingException is unchecked and still propagates.
        try {
            encode(o, out);
        } catch (IOException ignored) {
        }
        return out.toByteArray();
    }

    public static ProtobufEncoderBuilder builder() {
        return new ProtobufEncoderBuilder();
    }

    public static final class ProtobufEncoderBuilder implements EncoderConfig {

        // Used for any type that has no registered encoder
        public static final ObjectEncoder DEFAULT_ENCODER =
                (o, encoderContext) -> throwMissingEncoder(o, (ObjectEncoderContext) encoderContext);

        public final Map objectEncoders = new HashMap<>();

        public final Map valueEncoders = new HashMap<>();

        /**
         * Unless replaced, a type with no registered encoder makes encoding fail.
         */
        public ObjectEncoder fallbackEncoder = DEFAULT_ENCODER;

        /**
         * The message names the unencoded object's canonical class name.
         */
        public static void throwMissingEncoder(Object o, ObjectEncoderContext encoderContext) {
            throw new EncodingException(
                    "Couldn't find encoder for type " + o.getClass().getCanonicalName());
        }

        @Override
        public ProtobufEncoderBuilder registerEncoder(Class clazz, ObjectEncoder encoder) {
            // Removing the class from the value map keeps one encoder per class. For example,
            // registering Foo with a value encoder and then an object encoder leaves Foo only in
            // objectEncoders.
            objectEncoders.put(clazz, encoder);
            valueEncoders.remove(clazz);
            return this;
        }

        @Override
        public ProtobufEncoderBuilder registerEncoder(Class clazz, ValueEncoder encoder) {
            valueEncoders.put(clazz, encoder);
            objectEncoders.remove(clazz);
            return this;
        }

        public ProtobufEncoder build() {
            // The copies keep later registrations on this builder from changing an encoder already
            // built.
            return new ProtobufEncoder(
                    new HashMap<>(objectEncoders), new HashMap<>(valueEncoders), fallbackEncoder);
        }

        /**
         * Lets a Configurator register its encoders on this builder, then returns the builder for
         * chaining.
         */
        public ProtobufEncoderBuilder configure(Configurator configurator) {
            configurator.configure(this);
            return this;
        }
    }
}
