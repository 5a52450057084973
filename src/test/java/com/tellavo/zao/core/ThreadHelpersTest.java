/*
 * Checks three thread utilities under Robolectric. Main-thread delayed posts run against the
 * paused main looper's clock, which the test advances by hand. Scheduler work runs on real threads
 * and is timed with a latch and sleeps. AsyncTaskUtils cancellation by tag is seen through the
 * callbacks that reach the main looper once it is idled.
 */
package com.tellavo.zao.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.MainThreadExecutor;
import com.mm.util.thread.Scheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With the plain platform Application in the config, the app's own Application class and its
 * startup do not run for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreadHelpersTest {

    @Test
    public void mainThreadExecutorRunsAfterDelayAndCancelsByTag() {
        List<String> ran = new ArrayList<>();
        MainThreadExecutor.postDelayed("kept", () -> ran.add("kept"), 1000);
        // This post is due at 500 ms and is cancelled by its tag before the clock moves.
        MainThreadExecutor.postDelayed("gone" + 1, () -> ran.add("gone"), 500);
        MainThreadExecutor.cancel("gone" + 1);
        // At 900 ms nothing has run, although the cancelled task was due at 500, so the cancel
        // worked and "kept" is not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(ran.isEmpty());
        // Another 200 ms brings the clock to 1100, past the 1000 ms delay, so only "kept" runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("kept"), ran);
    }

    @Test
    public void schedulerRunsDelaysAndCancelsRepeatingWork() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        long start = System.nanoTime();
        Scheduler.schedule(2, done::countDown, 150, TimeUnit.MILLISECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The task must not fire before its 150 ms delay.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(150));

        AtomicInteger ticks = new AtomicInteger();
        // No initial delay and a 20 ms period give about seven ticks in 150 ms; the check asks for
        // only two to allow for slow machines.
        ScheduledFuture<?> future = Scheduler.scheduleAtFixedRate(2, ticks::incrementAndGet, 0, 20, TimeUnit.MILLISECONDS);
        Thread.sleep(150);
        // cancel(false) does not interrupt a tick that is running. The count read afterwards must
        // then stay fixed across another 100 ms, which shows no later tick was scheduled.
        future.cancel(false);
        int seen = ticks.get();
        Thread.sleep(100);
        assertTrue(seen >= 2);
        assertEquals(seen, ticks.get());
    }

    @Test
    public void cancelledAsyncTaskReportsCancelInsteadOfResult() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        List<String> calls = new ArrayList<>();
        AsyncTaskUtils.execute("tag", new AsyncTaskUtils.AsyncTaskBase<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) throws Exception {
                started.countDown();
                // The task sleeps far longer than any wait in the test, so only the cancel can end
                // it before the assertions.
                Thread.sleep(10_000);
                return "late";
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("result");
            }

            @Override
            protected void onCancel() {
                calls.add("cancel");
            }
        });
        // The test waits until the task is running, so the cancel hits work in progress rather
        // than a queued task.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        AsyncTaskUtils.cancelTasksByTag("tag");
        // The sleep gives the background side time to react to the cancel; idling the main looper
        // then delivers whatever callback was posted there.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), calls);
    }
}
