/*
 * Stand-in for the ad-mediation SDK's loader (the SDK is not served). No ad ever loads: no slot
 * has a ready ad, preloads do nothing and every load reports an error to its listener.
 */
package app.adfree;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.AdSize;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AdManager {
    public static boolean backFillEnabled;
    public static final Set<String> fullAdSources = Collections.emptySet();
    public static final int DEFAULT_TYPE = 0;

    public interface SlotConfig {
        boolean isBlocked(String slot);

        List getSources(String slot);
    }

    public static void init(SlotConfig slotConfig, Context context, AdConfig config) {
    }

    /** The AdMob test-device id of this device: upper-case hex MD5 of ANDROID_ID. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SlotLoader forSlot(String slot, Context context) {
        return new SlotLoader();
    }

    public static class SlotLoader {
        public SlotLoader withSize(AdSize size) {
            return this;
        }

        public AdInstance getReadyAd() {
            return null;
        }

        public AdInstance getFallbackAd() {
            return null;
        }

        public boolean isReady() {
            return false;
        }

        public void preload(Context context) {
        }

        public void load(Context context, int retryCount, long timeoutMs, AdListener listener) {
            fail(listener);
        }

        public void load(Context context, AdRequestConfig config, AdListener listener) {
            fail(listener);
        }

        private static void fail(final AdListener listener) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onAdError("ads unavailable"));
            }
        }
    }
}
