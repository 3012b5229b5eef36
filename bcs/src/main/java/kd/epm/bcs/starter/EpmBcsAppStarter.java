/*
 * Startup hook for the application, through AppStarter; start only writes one info log line.
 */
package kd.epm.bcs.starter;

import kd.bos.framework.lifecycle.appstart.AppStarter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 应用开机启动类
 */

public class EpmBcsAppStarter implements AppStarter {
    private static final Log log = LogFactory.getLog(EpmBcsAppStarter.class);

    public void start() {
        log.info("===============EpmBcsAppStarter启动====================");
    }
}
