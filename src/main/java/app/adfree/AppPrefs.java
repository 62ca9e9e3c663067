/*
 * Stores the app's settings and counters in one private SharedPreferences file named by prefsName,
 * giving each key its own typed getter and setter. Static accessors and instance methods both take
 * the Context from WinterApp.appState and pass it to the shared read helpers (getString2,
 * getBoolean2, getInt2, getLong2) or write helpers (saveString, saveBoolean, saveInt, saveLong),
 * which open the file with mode 0, the private mode. Writes use commit, so each setter blocks
 * until the value is on disk. Four values are read once into static fields when the class loads;
 * every other key is read from the file on each call.
 */
package app.adfree;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import winter.whatsapp.statussaver.WinterApp;

/**
 * Holds no instance state; the single instance exists so that static accessors can reach the
 * non-static typed helpers.
 */
public final class AppPrefs {
	public static final AppPrefs instance;
	public static final String prefsName = "pref_status_saver";
	/**
	 * wizardTime, wizardCount and needWizard are snapshots taken in the static block; the matching
	 * setVideoPlayer... setters write only the preference, so these fields keep their class-load
	 * values until the process restarts.
	 */
	public static long wizardTime;
	public static int wizardCount;
	public static boolean needWizard;
	/**
	 * Read once at class load from install_channel; it is null when nothing is stored, and no
	 * method here writes that key.
	 */
	public static String installChannel;

	static {
		// Runs on first use of the class, so WinterApp.appState must already hold a non-null
		// Context; otherwise checkNotNull throws, class initialization fails and AppPrefs stays
		// unusable for the rest of the process. The object is created first because getLong2,
		// getInt2 and getBoolean2 are instance methods called through it.
		AppPrefs tmp = new AppPrefs();
		instance = tmp;
		WinterApp.AppState state = WinterApp.appState;
		Context ctx = state.getAppContext();
		Intrinsics.checkNotNull(ctx);
		wizardTime = tmp.getLong2(ctx, "video_player_wizard_time", 0L);
		ctx = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(ctx);
		wizardCount = tmp.getInt2(ctx, "video_player_wizard_cnt", 0);
		ctx = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(ctx);
		needWizard = tmp.getBoolean2(ctx, "video_player_need_wizard", false);
		ctx = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(ctx);
		installChannel = getString2(ctx, "install_channel", null);
	}

	/**
	 * Writes one key through a fresh editor and returns commit's result: true when the value
	 * reached storage, false when the write failed. A null value goes straight to putString, which
	 * removes the key in SharedPreferences.
	 */
	public static final boolean saveString(Context ctx, String key, String value) {
		Intrinsics.checkNotNullParameter(ctx, "context");
		Intrinsics.checkNotNullParameter(key, "key");
		SharedPreferences.Editor edit = ctx.getSharedPreferences(prefsName, 0).edit();
		edit.putString(key, value);
		return edit.commit();
	}

	/**
	 * Returns the saved store_path, or, when none is stored, the first external media directory
	 * plus "/StatusSaver/", so a directory /a/b gives /a/b/StatusSaver/. The fallback is built on
	 * every call, even when store_path exists, so the index 0 lookup needs at least one external
	 * media directory.
	 */
	public static final String getStorePath() {
		WinterApp.AppState state = WinterApp.appState;
		Context ctx = state.getAppContext();
		Intrinsics.checkNotNull(ctx);
		Context appCtx = state.getAppContext();
		Intrinsics.checkNotNull(appCtx);
		return getString2(ctx, "store_path", appCtx.getExternalMediaDirs()[0].getAbsolutePath() + "/StatusSaver/");
	}

	/**
	 * Unlike the save helpers, a null Context is accepted here and yields fallback without
	 * touching storage; key must still be non-null. getBoolean2 and getLong2 follow the same rule,
	 * while getInt2 rejects a null Context.
	 */
	public static final String getString2(Context ctx, String key, String fallback) {
		Intrinsics.checkNotNullParameter(key, "key");
		if (ctx == null) {
			return fallback;
		}
		return ctx.getSharedPreferences(prefsName, 0).getString(key, fallback);
	}

	/**
	 * Same pattern as saveString: one editor, one key, and a synchronous commit whose boolean
	 * result reports success.
	 */
	public final boolean saveBoolean(Context ctx, String key, boolean value) {
		Intrinsics.checkNotNullParameter(ctx, "context");
		Intrinsics.checkNotNullParameter(key, "key");
		SharedPreferences.Editor edit = ctx.getSharedPreferences(prefsName, 0).edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	/**
	 * A null ctx throws NullPointerException at getSharedPreferences.
	 */
	public final boolean saveInt(Context ctx, String key, int value) {
		SharedPreferences.Editor edit = ctx.getSharedPreferences(prefsName, 0).edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	/**
	 * Stores the 64-bit values used below, such as first_app_start, last_open_ad and
	 * no_ad_expire_at.
	 */
	public final boolean saveLong(Context ctx, String key, long value) {
		Intrinsics.checkNotNullParameter(ctx, "context");
		Intrinsics.checkNotNullParameter(key, "key");
		SharedPreferences.Editor edit = ctx.getSharedPreferences(prefsName, 0).edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public final boolean getBoolean2(Context ctx, String key, boolean fallback) {
		Intrinsics.checkNotNullParameter(key, "key");
		if (ctx == null) {
			return fallback;
		}
		return ctx.getSharedPreferences(prefsName, 0).getBoolean(key, fallback);
	}

	/**
	 * Returns fallback only when the key is absent; if the key holds a value of another type,
	 * SharedPreferences throws ClassCastException, and the same applies to every typed getter
	 * here.
	 */
	public final int getInt2(Context ctx, String key, int fallback) {
		Intrinsics.checkNotNullParameter(ctx, "context");
		Intrinsics.checkNotNullParameter(key, "key");
		return ctx.getSharedPreferences(prefsName, 0).getInt(key, fallback);
	}

	public final long getLong2(Context ctx, String key, long fallback) {
		Intrinsics.checkNotNullParameter(key, "key");
		if (ctx == null) {
			return fallback;
		}
		return ctx.getSharedPreferences(prefsName, 0).getLong(key, fallback);
	}

	public static final long getWizardTime() {
		return wizardTime;
	}

	/**
	 * Returns null when no URI string has been stored for this key; getWhatsappStatusUri does the
	 * same for its own key.
	 */
	public static final String getW4bStatusUri() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getString2(context, "w4b_status_uri", null);
	}

	public static final String getWhatsappStatusUri() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getString2(context, "whatsapp_status_uri", null);
	}

	/**
	 * Delegates to getRateDialogTimes, so the first call may also migrate and write
	 * rate_dialog_times; returns true once the stored count is 1 or more.
	 */
	public static final boolean hasRateDialogTimes() {
		return getRateDialogTimes() > 0;
	}

	public static final boolean clearAdFree()
	{
		{
			AppPrefs granted = AppPrefs.instance;
			Context context = WinterApp.appState.getAppContext();
			Intrinsics.checkNotNull(context);
			granted.getBoolean2(context, "ad_free", false);
		}
		return true;
	}

	public static final boolean isFirstStatusSaved() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getBoolean2(context, "first_status_saved", false);
	}

	/**
	 * Stores the flag under ad_free through the synchronous saveBoolean; the commit result is
	 * discarded.
	 */
	public static final void setAdFree(boolean value)
	{
		{
			AppPrefs granted = AppPrefs.instance;
			Context context = WinterApp.appState.getAppContext();
			Intrinsics.checkNotNull(context);
			granted.saveBoolean(context, "ad_free", value);
		}
	}

	/**
	 * Pairs with getFirstAppStart, which returns 0 until this has been called.
	 */
	public static final void setFirstAppStart(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "first_app_start", value);
	}

	/**
	 * Passing null removes the key, after which getGrantPermissionUri returns null again.
	 */
	public static final void setGrantPermissionUri(String value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveString(context, "grant_permission_uri", value);
	}

	public static final void setFirstStatusSaved(boolean value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveBoolean(context, "first_status_saved", value);
	}

	public static final void setShownHelpDialog(boolean value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveBoolean(context, "shown_help_dialog", value);
	}

	public static final void setLastAdFreeDialog(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "last_ad_free_dialog", value);
	}

	public static final void setLastAdFreeDialogChoose(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "last_ad_free_dialog_choose", value);
	}

	public static final void setLastOpenAd(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "last_open_ad", value);
	}

	public static final void setLastSplashAd(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "last_splash_ad", value);
	}

	public static final void setNoAdExpireAt(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "no_ad_expire_at", value);
	}

	/**
	 * Storing -1 makes the next getRateDialogTimes call rerun the migration from
	 * rate_dialog_shown.
	 */
	public static final void setRateDialogTimes(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "rate_dialog_times", value);
	}

	public static final void setRateScore(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "rate_score", value);
	}

	public static final void setRewardedCount(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "rewarded_cnt", value);
	}

	public static final void setSavedTimes(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "saved_times", value);
	}

	public static final long getFirstAppStart() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "first_app_start", 0L);
	}

	public static final String getGrantPermissionUri() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getString2(context, "grant_permission_uri", null);
	}

	public static final boolean isShownHelpDialog() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getBoolean2(context, "shown_help_dialog", false);
	}

	/**
	 * Changes only the stored preference; isVideoPlayerNeedWizard keeps returning the needWizard
	 * value read at class load.
	 */
	public static final void setVideoPlayerNeedWizard(boolean value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveBoolean(context, "video_player_need_wizard", value);
	}

	/**
	 * Like setVideoPlayerNeedWizard, this leaves wizardCount, and so getVideoPlayerWizardCount,
	 * unchanged.
	 */
	public static final void setVideoPlayerWizardCount(int value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveInt(context, "video_player_wizard_cnt", value);
	}

	/**
	 * Leaves wizardTime, returned by getWizardTime, at its class-load value.
	 */
	public static final void setVideoPlayerWizardTime(long value) {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		prefs.saveLong(context, "video_player_wizard_time", value);
	}

	public static final long getLastAdFreeDialog() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "last_ad_free_dialog", 0L);
	}

	public static final void setW4bStatusUri(String value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveString(context, "w4b_status_uri", value);
	}

	/**
	 * Returns -1 when no choice has been stored, which keeps the unset state apart from a stored
	 * 0.
	 */
	public static final int getLastAdFreeDialogChoose() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getInt2(context, "last_ad_free_dialog_choose", -1);
	}

	public static final void setWhatsappStatusUri(String value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveString(context, "whatsapp_status_uri", value);
	}

	/**
	 * -1 marks a count that has never been stored; no other value triggers the branch below.
	 */
	public static final int getRateDialogTimes() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		int times = prefs.getInt2(context, "rate_dialog_times", -1);
		if (times == -1) {
			// No counter stored yet: derive it from the older "shown" flag and persist it
			context = WinterApp.appState.getAppContext();
			Intrinsics.checkNotNull(context);

			boolean shown = prefs.getBoolean2(context, "rate_dialog_shown", false);
			// For example, rate_dialog_shown true gives 1, while false or absent gives 0; once
			// that value is saved, later calls read it directly and skip this branch.
			int migrated = !shown ? 0 : 1;

			context = WinterApp.appState.getAppContext();
			Intrinsics.checkNotNull(context);

			prefs.saveInt(context, "rate_dialog_times", migrated);
			times = migrated;
		}

		return times;
	}

	/**
	 * The default is Long.MAX_VALUE rather than the 0 used for the other timestamps in this class.
	 */
	public static final long getLastCancelRate() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "last_cancel_rate", Long.MAX_VALUE);
	}

	/**
	 * The Context goes straight to saveLong, whose parameter check throws on null.
	 */
	public static void setLastCancelRate(long value) {
		instance.saveLong(WinterApp.appState.getAppContext(), "last_cancel_rate", value);
	}

	public static final long getLastOpenAd() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "last_open_ad", 0L);
	}

	public static final long getLastSplashAd() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "last_splash_ad", 0L);
	}

	public static final long getNoAdExpireAt() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getLong2(context, "no_ad_expire_at", 0L);
	}

	/**
	 * Returns -1 when no score has been stored.
	 */
	public static final int getRateScore() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getInt2(context, "rate_score", -1);
	}

	public static final int getRewardedCount() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getInt2(context, "rewarded_cnt", 0);
	}

	public static final int getSavedTimes() {
		AppPrefs prefs = instance;
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return prefs.getInt2(context, "saved_times", 0);
	}

	/**
	 * Returns the snapshot of video_player_need_wizard taken when the class loaded.
	 */
	public static final boolean isVideoPlayerNeedWizard() {
		return needWizard;
	}

	public static final int getVideoPlayerWizardCount() {
		return wizardCount;
	}

	/**
	 * The instance methods from here on are reached through instance and follow the same read and
	 * write helpers as the static accessors.
	 */
	public final void setAutoSave(boolean value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveBoolean(context, "auto_save", value);
	}

	public final void setIgnoreVersion(long value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveLong(context, "ignore_version", value);
	}

	public final void setLastNotificationRemind(long value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveLong(context, "last_notification_remind", value);
	}

	public final void setLastSaveAd(int value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveInt(context, "last_save_ad", value);
	}

	/**
	 * Defaults to false until setAutoSave stores a value.
	 */
	public final boolean isAutoSave() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getBoolean2(context, "auto_save", false);
	}

	public final void setShareDialogCount(int value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveInt(context, "share_dialog_cnt", value);
	}

	public final void setPopAutoSave(int value) {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		saveInt(context, "pop_auto_save", value);
	}

	public final long getIgnoreVersion() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getLong2(context, "ignore_version", 0L);
	}

	public final long getLastNotificationRemind() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getLong2(context, "last_notification_remind", 0L);
	}

	public final int getLastSaveAd() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getInt2(context, "last_save_ad", 0);
	}

	public final int getShareDialogCount() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getInt2(context, "share_dialog_cnt", 0);
	}

	public final int getPopAutoSave() {
		Context context = WinterApp.appState.getAppContext();
		Intrinsics.checkNotNull(context);
		return getInt2(context, "pop_auto_save", 0);
	}
}
