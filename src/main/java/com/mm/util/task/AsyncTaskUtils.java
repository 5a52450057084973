/*
 * Keeps a tag-to-tasks registry under the tasks lock so a whole group can be cancelled at once. A
 * task joins its tag's list in execute and leaves it through finished, which runs either when its
 * result is delivered on the main thread or when it is cancelled. The cancelled flag, checked on
 * both the worker and the main thread, decides whether a task ends in onPostExecute or onError, or
 * in onCancel.
 */
package com.mm.util.task;

import android.os.Handler;
import android.os.Looper;

import com.mm.util.thread.Scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background tasks grouped by tag: onPreExecute runs on the caller's thread, doInBackground on a Scheduler
 * pool, and onPostExecute / onError / onCancel back on the main thread.
 */
public class AsyncTaskUtils {
    /**
     * Pool number passed to Scheduler when the caller names none.
     */
    private static final int DEFAULT_POOL = 2;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by tag through equals and hashCode, so equal tags share a list; every access is
     * synchronized on the map.
     */
    private static final Map<Object, List<AsyncTaskBase<?, ?, ?>>> tasks = new HashMap<>();

    public static void execute(Object tag, AsyncTaskBase<?, ?, ?> task) {
        execute(DEFAULT_POOL, tag, task);
    }

    public static void execute(int pool, final Object tag, final AsyncTaskBase<?, ?, ?> task) {
        synchronized (tasks) {
            List<AsyncTaskBase<?, ?, ?>> list = tasks.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                tasks.put(tag, list);
            }
            // Registered before onPreExecute and scheduling, so a cancel of this tag issued during
            // onPreExecute already reaches the task, and runInBackground then returns at once.
            list.add(task);
        }
        task.tag = tag;
        task.onPreExecute();
        Scheduler.execute(pool, new Runnable() {
            @Override
            public void run() {
                task.runInBackground();
            }
        });
    }

    public static void cancel(Object tag) {
        cancelTasksByTag(tag);
    }

    /** Cancels every task started under the tag that has not finished; each gets onCancel instead of a result. */
    public static void cancelTasksByTag(Object tag) {
        List<AsyncTaskBase<?, ?, ?>> list;
        synchronized (tasks) {
            // The whole list is detached under the lock and cancelled outside it; finished for
            // these tasks then finds nothing of theirs to remove.
            list = tasks.remove(tag);
        }
        if (list != null) {
            for (AsyncTaskBase<?, ?, ?> t : list) {
                t.cancel(true);
            }
        }
    }

    private static void finished(AsyncTaskBase<?, ?, ?> task) {
        synchronized (tasks) {
            List<AsyncTaskBase<?, ?, ?>> list = tasks.get(task.tag);
            if (list != null) {
                list.remove(task);
                if (list.isEmpty()) {
                    tasks.remove(task.tag);
                }
            }
        }
    }

    public abstract static class AsyncTaskBase<Params, Progress, Result> {
        private final Params[] params;
        /**
         * Set once by cancel from any thread; volatile so the worker and the main thread both see
         * it.
         */
        private volatile boolean cancelled;
        /**
         * The pool thread while doInBackground runs, so cancel can interrupt it; null otherwise.
         */
        private volatile Thread worker;
        Object tag;

        @SafeVarargs
        public AsyncTaskBase(Params... params) {
            this.params = params;
        }

        protected void onPreExecute() {
        }

        protected abstract Result doInBackground(Params... params) throws Exception;

        protected void onPostExecute(Result result) {
        }

        protected void onError(Exception e) {
        }

        protected void onCancel() {
        }

        protected void onProgressUpdate(Progress... values) {
        }

        @SafeVarargs
        protected final void publishProgress(final Progress... values) {
            // Checked here and again on the main thread, since cancel may come between the post
            // and its run.
            if (cancelled) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        onProgressUpdate(values);
                    }
                }
            });
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel(boolean mayInterrupt) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            Thread t = worker;
            if (mayInterrupt && t != null) {
                t.interrupt();
            }
            finished(this);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }
            });
        }

        void runInBackground() {
            // A task cancelled before its turn on the pool never runs doInBackground; its onCancel
            // is already posted.
            if (cancelled) {
                return;
            }
            worker = Thread.currentThread();
            Result result = null;
            Exception error = null;
            try {
                result = doInBackground(params);
            } catch (Exception e) {
                error = e;
            } finally {
                worker = null;
                // Clears any interrupt left by cancel on the pool thread so it does not carry into
                // the next job run there.
                Thread.interrupted();
            }
            final Result r = result;
            final Exception err = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Decided on the main thread: if cancel came before this runs, neither
                    // onPostExecute nor onError is called.
                    if (cancelled) {
                        return;
                    }
                    finished(AsyncTaskBase.this);
                    if (err != null) {
                        onError(err);
                    } else {
                        onPostExecute(r);
                    }
                }
            });
        }
    }
}
