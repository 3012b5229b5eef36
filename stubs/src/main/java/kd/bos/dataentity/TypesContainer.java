package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台类型容器替身：按类名创建实例，每个类名只有一个实例。
 */
public class TypesContainer {
    private static final Map<String, Object> instances = new ConcurrentHashMap<>();

    public static Object getOrRegisterSingletonInstance(String className) {
        return instances.computeIfAbsent(className, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name + " cannot be created: " + e, e);
            }
        });
    }
}
