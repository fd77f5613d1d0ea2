/*
 * Runs a task as onPreExecute, then doInBackground, then onPostExecute. onPreExecute runs on the
 * caller's thread, so execute belongs on the main thread; the status goes from PENDING to RUNNING
 * there. The worker posts the result back to the main looper, where onPostExecute runs and the
 * status becomes FINISHED. Nothing in this class calls onCancelled.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/** Runs doInBackground on a worker thread between onPreExecute and onPostExecute on the main thread. */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * The field is volatile because the main thread writes it while other threads may read it.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the worker thread; onPostExecute is then not
                // posted and the status stays RUNNING.
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        }).start();
    }
}
