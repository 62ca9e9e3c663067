package com.google.firebase.encoders.proto;

import com.google.firebase.encoders.ObjectEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Reaches the package-private ProtobufDataEncoderContext from app.adfree.ProtobufEncoder.
 */
public final class ProtobufDataEncoderContextAccess {
    /**
     * Static access only; never instantiated.
     */
    private ProtobufDataEncoderContextAccess() {
    }

    /**
     * Writes o to output with the given encoders, the same way the library's own encoder does.
     */
    public static void encode(OutputStream output, Map objectEncoders, Map valueEncoders,
            ObjectEncoder fallbackEncoder, Object o) throws IOException {
        // A fresh context for each call, so no encoding state carries over between calls.
        new ProtobufDataEncoderContext(output, objectEncoders, valueEncoders, fallbackEncoder).encode(o);
    }
}
