package kd.bos.context;

/**
 * 平台请求上下文替身：单租户，一个上下文，线程池中的线程也能取到。
 */
public class RequestContext {
    private static final RequestContext context = new RequestContext();

    public static RequestContext get() {
        return context;
    }

    public String getTenantId() {
        // Always this fixed value here; the platform returns the tenant of the current request.
        return "tenant";
    }
}
