package kd.bos.framework.lifecycle.appstart;

/**
 * 平台应用启动接口替身：平台开机时调用各应用的 start()。
 */
public interface AppStarter {
    void start();
}
