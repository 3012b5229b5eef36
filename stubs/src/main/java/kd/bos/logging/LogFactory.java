package kd.bos.logging;

import org.slf4j.LoggerFactory;

/**
 * 平台日志工厂替身。
 */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
