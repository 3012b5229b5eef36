/*
 * Ids rise by one per call from start-up milliseconds times 1000, unique only within one JVM.
 */
package kd.epm.eb.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 全局id生成
 */
public class GlobalIdUtil {

    private static final AtomicLong seq = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genGlobalLongId() {
        return seq.incrementAndGet();
    }
}
