/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that ends
 * after 60 idle seconds; a null task is ignored.
 */
package com.mm.mmfile;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(0, 1,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static void execute(Runnable command) {
        if (command == null) {
            return;
        }

        executor.execute(command);
    }
}
