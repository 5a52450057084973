/*
 * Follows make tasks through the TaskManager singleton. Each test creates a real task through the
 * API, starts polling it, and waits on a latch that the shared listener counts down once per
 * finished, failed or timed-out task. The listener records "id how" strings in arrival order and
 * keeps each ended Task by id. That lets tests check the first progress report, the last event,
 * the final url and error codes. The listener is added in setUp, and in tearDown it is removed and
 * the manager cleared, so no task or listener carries over between tests.
 */
package com.tellavo.zao.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.TaskApi;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.models.db.Task;
import com.tellavo.zao.video.api.VideoApiService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A started make task is polled on the backend stand-in until it is done, fails or is stopped. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    /**
     * Concurrent collections are used because the callbacks run on another thread than the test
     * that reads them; the latch await shows they come asynchronously.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Map<String, Task> ended = new ConcurrentHashMap<>();
    /**
     * Each test sets this to the number of ends it expects before starting any task.
     */
    private CountDownLatch ends;

    private final TaskListener listener = new TaskListener() {
        @Override public void onFinished(Task task) { end(task, "finished"); }
        @Override public void onFailed(Task task) { end(task, "failed"); }
        @Override public void onTimeout(Task task) { end(task, "timeout"); }
        @Override public void onProgress(Task task) {
            // A progress report is tagged "running" only if the task is already in the running map
            // when the report arrives.
            boolean running = TaskManager.getInstance().getRunningVideoTasksInfo().containsKey(task.taskId);
            events.add(task.taskId + " progress" + (running ? " running" : ""));
        }
    };

    private void end(Task task, String how) {
        events.add(task.taskId + " " + how);
        ended.put(task.taskId, task);
        // Counting down comes last, so the event and the ended task are both recorded before the
        // waiting test wakes.
        ends.countDown();
    }

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void setUp() {
        // Each test starts as a guest, before the listener is registered.
        Backend.guest();
        TaskManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        TaskManager.getInstance().removeListener(listener);
        // Clearing the manager stops any task still being polled from reporting into the next
        // test.
        TaskManager.getInstance().clearAll();
    }

    /** Makes a video of the first template on the server, as the make screen does; returns the task id. */
    private static String makeVideo(VideoClip[] clip) throws Exception {
        // The first clip of theme c1 is kept in the one-element array, so the caller gets both the
        // clip and, as the return value, the new task's id.
        clip[0] = ApiClient.createService(VideoApiService.class).getThemeClips("c1", 20, 0, "", 0)
                .blockingFirst().getData().getLists().get(0).getClip();
        // execute() makes the request synchronously on the test thread, so the id exists before
        // startTask is called.
        return ApiClient.createService(TaskApi.class)
                .createMakeTaskCall("home", null, null, clip[0].id, null, "[]", 0, 1, null, 1)
                .execute().body().getData().getTaskid();
    }

    @Test
    public void followsUserVideoToDone() throws Exception {
        ends = new CountDownLatch(1);
        VideoClip[] clip = new VideoClip[1];
        String id = makeVideo(clip);

        assertTrue(TaskManager.getInstance().startTask(id, 0, clip[0].cover));
        // Starting an id that is already held returns false, so each task is polled once.
        assertFalse(TaskManager.getInstance().startTask(id, 0, clip[0].cover));

        assertTrue(ends.await(30, TimeUnit.SECONDS));
        // The first event is progress reported while the task already counts as running; the last
        // event is its finish.
        assertEquals(id + " progress running", events.get(0));
        assertEquals(id + " finished", events.get(events.size() - 1));
        // The finished task's progress url equals the template clip's url.
        assertEquals(clip[0].url, ended.get(id).progress.url);
        assertFalse(TaskManager.getInstance().containsTask(id));
        // After the finish, neither the task nor any running entry is left.
        assertTrue(TaskManager.getInstance().getRunningVideoTasksInfo().isEmpty());
    }

    /** A listener that leaves in its own finish callback does not keep the later ones from hearing it. */
    @Test
    public void listenerLeavingOnFinishLetsOthersHear() throws Exception {
        ends = new CountDownLatch(1);
        // The recording listener is taken out and added back after the one that leaves, so it is
        // registered later and must still hear the finish.
        TaskManager.getInstance().removeListener(listener);
        TaskManager.getInstance().addListener(new TaskListener() {
            @Override public void onFinished(Task task) { TaskManager.getInstance().removeListener(this); }
            @Override public void onProgress(Task task) { }
            @Override public void onFailed(Task task) { }
            @Override public void onTimeout(Task task) { }
        });
        TaskManager.getInstance().addListener(listener);
        String id = makeVideo(new VideoClip[1]);

        assertTrue(TaskManager.getInstance().startTask(id, 0, ""));
        assertTrue(ends.await(30, TimeUnit.SECONDS));
        assertEquals(id + " finished", events.get(events.size() - 1));
    }

    @Test
    public void reportsUnknownOverdueAndStoppedTasks() throws Exception {
        // Three ends are expected: the unknown id, the overdue task and the stopped one.
        ends = new CountDownLatch(3);
        String stopped = makeVideo(new VideoClip[1]);

        // The backend does not know this id, so it fails; the ended task keeps error code 403.
        TaskManager.getInstance().startTask("t-unknown", 1, "");
        // first check after one interval, past its 200 ms timeout
        TaskManager.getInstance().startTask("t-overdue", 1, "", 200, 1000, false, false);
        // This call uses the overload with a true flag, and checking is stopped right away; the
        // task then ends as a timeout rather than a failure, and is no longer held.
        TaskManager.getInstance().startTask(stopped, 0, "", true);
        TaskManager.getInstance().stopChecking(stopped);

        assertTrue(ends.await(30, TimeUnit.SECONDS));
        assertTrue(events.contains("t-unknown failed"));
        assertEquals(403, ended.get("t-unknown").errorCode);
        assertTrue(events.contains("t-overdue failed"));
        assertTrue(events.contains(stopped + " timeout"));
        // Once all three have ended, nothing is left waiting in the queue.
        assertTrue(TaskManager.getInstance().getQueueVideoTasksInfo().isEmpty());
        assertFalse(TaskManager.getInstance().containsTask(stopped));
    }
}
