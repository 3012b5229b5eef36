/*
 * Bundles one query request with the cells it returns: model, dataset, dimension views and
 * per-dimension member limits. QueryDtoHelper reuses a request with the same model, dataset and
 * view map and merges further limits into queryDim. QueryService later replaces queryResult with
 * the fetched cells.
 */
package kd.epm.eb.business.analysiscanvas.query.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.olapdao.BGCell;

/**
 * 一次取数：模型、数据集、视图下各维度要取的成员（空集合表示不限），以及取数结果
 */
public class QueryDto {

    private final long modelId;

    private final long datasetId;

    private final Map<String, Long> viewMap;

    /**
     * getQueryDim hands out this live map, so callers and mergeQueryDim add limits to it directly.
     */
    private final Map<String, Set<String>> queryDim = new HashMap<>();

    private Map<MembersKey, BGCell> queryResult = new HashMap<>();

    public QueryDto(long modelId, long datasetId, Map<String, Long> viewMap) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.viewMap = viewMap;
    }

    public long getModelId() {
        return modelId;
    }

    public long getDatasetId() {
        return datasetId;
    }

    public Map<String, Long> getViewMap() {
        return viewMap;
    }

    public Map<String, Set<String>> getQueryDim() {
        return queryDim;
    }

    public Map<MembersKey, BGCell> getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(Map<MembersKey, BGCell> queryResult) {
        this.queryResult = queryResult;
    }
}
