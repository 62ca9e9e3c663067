package androidx.datastore.preferences.protobuf;

/**
 * Reaches the package-private GeneratedMessageLite members app.adfree.MessageInfoFactory uses.
 */
public final class MessageInfoAccess {
    /**
     * Static access only; never instantiated.
     */
    private MessageInfoAccess() {
    }

    /**
     * Package-private in GeneratedMessageLite; reachable only because this class sits in the same
     * package.
     */
    public static GeneratedMessageLite getDefaultInstance(Class type) {
        return GeneratedMessageLite.getDefaultInstance(type);
    }

    /**
     * Returns the library's own message info (a RawMessageInfo for generated messages).
     */
    public static Object buildMessageInfo(GeneratedMessageLite message) throws Exception {
        return message.buildMessageInfo();
    }
}
