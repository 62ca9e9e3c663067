/*
 * Static helper that wraps a content URI and its flags in a new JobInfo.TriggerContentUri.
 */
package app.adfree;

import android.app.job.JobInfo;
import android.net.Uri;

public abstract class JobTriggers {
	public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
		return new JobInfo.TriggerContentUri(uri, flags);
	}
}
