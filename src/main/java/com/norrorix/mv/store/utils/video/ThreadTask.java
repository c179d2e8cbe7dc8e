/*
 * Runs doInBackground on a new Thread for each execute call and posts the result to onPostExecute
 * through a Handler bound to the main looper when the task is created. If doInBackground throws,
 * nothing is posted.
 */
package com.norrorix.mv.store.utils.video;

import android.os.Handler;
import android.os.Looper;

/**
 * 类似AsyncTask的后台任务：doInBackground在新线程中执行，结果在主线程交给onPostExecute
 */
public abstract class ThreadTask<Params, Progress, Result> {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final void execute(final Params... params) {
		new Thread() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}.start();
	}
}
