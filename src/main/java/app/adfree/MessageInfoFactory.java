package app.adfree;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageInfoAccess;

/**
 * Supplies message info for generated protobuf-lite message classes. It is a stateless singleton.
 * messageInfoFor never succeeds at run time: the library builds no MessageInfo of this package.
 */
public class MessageInfoFactory implements MessageInfoSource {
	public static final MessageInfoFactory instance = new MessageInfoFactory();

	public static MessageInfoFactory getInstance() {
		return instance;
	}

	@Override
	public boolean isSupported(Class type) {
		// True for GeneratedMessageLite and every subclass of it.
		return GeneratedMessageLite.class.isAssignableFrom(type);
	}

	@Override
	public MessageInfo messageInfoFor(Class type) {
		// Checked again here because callers may skip isSupported.
		if (!GeneratedMessageLite.class.isAssignableFrom(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type.getName());
		}

		try {
			GeneratedMessageLite defaultInstance = MessageInfoAccess.getDefaultInstance(
				type.asSubclass(GeneratedMessageLite.class)
			);
			// Any failure here, including a result that is not a MessageInfo, is rethrown
			// unchecked with the type name. The library's result is its own RawMessageInfo, never
			// this package's MessageInfo, so this call always ends in that exception at run time.
			Object info = MessageInfoAccess.buildMessageInfo(defaultInstance);
			return (MessageInfo) info;
		} catch (Exception e) {
			throw new RuntimeException("Unable to get message info for " + type.getName(), e);
		}
	}
}
