/*
 * Wraps each runnable so that the new thread first lowers its own priority to Android's background
 * level and then runs it. The threads are daemons, so they don't keep the JVM alive.
 */
package com.salesforce.android.service.common.utilities.threading;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads that run at background priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

    public static ThreadFactory create() {
        return new PriorityThreadFactory();
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
        thread.setDaemon(true);
        return thread;
    }
}
