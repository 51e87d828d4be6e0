package com.melsatia.androidlib;

import android.os.Handler;

/**
 * Posts tasks to the current thread's message queue, optionally delayed.
 */
public final class JInvokeLaterHelper {

	private JInvokeLaterHelper() {
	}

	/**
	 * A delay of 0 still runs the task later, after the messages already queued.
	 */
	public static void invokeLater(Runnable doTaskTask) {
		invokeLater(doTaskTask, 0);
	}
	
	/**
	 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
	 */
	public static void invokeLater(Runnable doTaskTask, int delayInMilis) {
		Handler handler = new Handler();
		handler.postDelayed(doTaskTask, delayInMilis);
	}
}
