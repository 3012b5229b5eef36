package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.ai.ids.GpeService;
import kd.epm.bcs.servicehelper.ServiceFactory;

/**
 * 平台微服务调用替身：按 云/应用 找到该应用的服务工厂取得服务实例，再按方法名和参数个数反射调用。
 * epm/bcs 走本应用的 ServiceFactory；ai/ids 是 AI 预测服务的替身。
 */
public class DispatchServiceHelper {
    private static final Map<String, Function<String, Object>> apps = new HashMap<>();

    static {
        apps.put("epm/bcs", ServiceFactory::getService);
        apps.put("ai/ids", name -> GpeService.getInstance());
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Function<String, Object> factory = apps.get(cloudId + "/" + appId);
        if (factory == null) {
            throw new IllegalArgumentException("app not deployed: " + cloudId + "/" + appId);
        }
        Object service = factory.apply(serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(serviceName + "." + methodName + " with " + params.length + " arguments not found");
    }
}
