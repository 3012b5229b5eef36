/*
 * Holds one IModelCacheHelper per model id: the first getOrCreate for an id builds a ModelCache
 * atomically, later calls reuse that instance, and no entry is ever reloaded or removed.
 */
package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCache;

/**
 * 模型缓存上下文：每个模型一个缓存
 */
public class ModelCacheContext {

    private static final Map<Long, IModelCacheHelper> caches = new ConcurrentHashMap<>();

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return caches.computeIfAbsent(modelId, ModelCache::new);
    }
}
