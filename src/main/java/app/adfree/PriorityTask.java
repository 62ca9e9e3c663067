package app.adfree;

import android.os.Process;

/**
 * Runnable that lowers its thread's priority before running the subclass work.
 */
public abstract class PriorityTask implements Runnable {
	@Override
	public final void run() {
		// Runs the task at background thread priority
		Process.setThreadPriority(10);
		runTask();
	}

	public abstract void runTask();
}
