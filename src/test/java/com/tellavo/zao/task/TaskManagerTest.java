package com.tellavo.zao.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.models.db.Task;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A started task is polled on the server until it reports done, or until the server refuses it. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
    private MockWebServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private Task endedTask;

    private final TaskListener listener = new TaskListener() {
        @Override public void onFinished(Task task) { events.add("finished"); endedTask = task; ended.countDown(); }
        @Override public void onProgress(Task task) { events.add("progress " + task.progress.progress); }
        @Override public void onFailed(Task task) { events.add("failed"); endedTask = task; ended.countDown(); }
        @Override public void onTimeout(Task task) { events.add("timeout"); ended.countDown(); }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        System.setProperty("zao.base_url", url.substring(0, url.length() - 1));
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null); // the client is built once per process; build it for this server
        TaskManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        TaskManager.getInstance().removeListener(listener);
        TaskManager.getInstance().clearAll();
        server.shutdown();
        System.clearProperty("zao.base_url");
    }

    @Test
    public void followsTaskToDone() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ec\":200,\"em\":\"ok\",\"data\":{\"progress\":40,\"status\":1}}"));
        server.enqueue(new MockResponse().setBody("{\"ec\":200,\"em\":\"ok\",\"data\":{\"progress\":100,\"status\":2,\"url\":\"http://v/1.mp4\"}}"));

        assertTrue(TaskManager.getInstance().startTask("t-done", 1, "origin.mp4"));

        assertTrue(ended.await(15, TimeUnit.SECONDS));
        assertEquals("[progress 40, finished]", events.toString());
        assertEquals("http://v/1.mp4", endedTask.progress.url);
        assertFalse(TaskManager.getInstance().containsTask("t-done"));
    }

    @Test
    public void serverRefusalFailsTaskWithItsCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ec\":403,\"em\":\"任务不存在\"}"));

        assertTrue(TaskManager.getInstance().startTask("t-gone", 1, "origin.mp4"));

        assertTrue(ended.await(15, TimeUnit.SECONDS));
        assertEquals("[failed]", events.toString());
        assertEquals(403, endedTask.errorCode);
        assertFalse(TaskManager.getInstance().containsTask("t-gone"));
    }
}
