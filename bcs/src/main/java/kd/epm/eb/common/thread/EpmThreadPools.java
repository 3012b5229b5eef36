/*
 * Shared pool of eight daemon threads with an unbounded queue, so work queues rather than being
 * rejected while the pool runs, and the threads do not keep the JVM alive.
 */
package kd.epm.eb.common.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 公共线程池
 */
public class EpmThreadPools {

    public static final ThreadPoolExecutor CommPools = new ThreadPoolExecutor(8, 8, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "epm-comm-pool");
                thread.setDaemon(true);
                return thread;
            });
}
