/*
 * Returns SdkExtensions.getExtensionVersion(1000000) on API 30 and above, and 0 below it. The
 * platform call sits in Holder so it runs only after the SDK_INT check passes; both classes are
 * stateless singletons.
 */
package app.adfree;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class SdkExtensionVersion {
	public static final SdkExtensionVersion INSTANCE;

	static {
		INSTANCE = new SdkExtensionVersion();
	}

	public final int getVersion() {
		if (Build.VERSION.SDK_INT >= 30) {
			return Holder.INSTANCE.getExtensionVersion();
		}

		return 0;
	}

	public static final class Holder {
		public static final Holder INSTANCE;

		static {
			INSTANCE = new Holder();
		}

		public final int getExtensionVersion() {
			return SdkExtensions.getExtensionVersion(1000000);
		}
	}
}
