package kd.bos.logging;

import org.slf4j.Logger;

/**
 * 平台日志替身：转交 slf4j（slf4j-simple 输出到控制台）。
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }
}
