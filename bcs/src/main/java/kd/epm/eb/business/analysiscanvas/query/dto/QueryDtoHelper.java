/*
 * Groups query requests so that callers share one QueryDto per model, dataset and view map. Its
 * member limits widen as more cells ask for data.
 */
package kd.epm.eb.business.analysiscanvas.query.dto;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class QueryDtoHelper {

    /**
     * 取列表中同模型、数据集、视图的取数，没有则新建一个加入列表
     */
    public static QueryDto getQueryDto(long modelId, long datasetId, Map<String, Long> viewMap, List<QueryDto> queryDtoList) {
        for (QueryDto queryDto : queryDtoList) {
            // View maps are compared with Objects.equals, so two null maps match and entry order
            // does not matter.
            if (queryDto.getModelId() == modelId && queryDto.getDatasetId() == datasetId
                    && Objects.equals(queryDto.getViewMap(), viewMap)) {
                return queryDto;
            }
        }
        QueryDto queryDto = new QueryDto(modelId, datasetId, viewMap);
        queryDtoList.add(queryDto);
        return queryDto;
    }

    /**
     * 合并各维度要取的成员；任一方不限（空集合）则不限
     */
    public static void mergeQueryDim(QueryDto queryDto, Map<String, Set<String>> queryDim) {
        // The incoming set is copied, so the caller's set is never stored or changed. An empty set
        // on either side gives an empty set (no limit). Examples: {A1} with {} gives {}, and {A1}
        // with {A2} gives {A1,A2}.
        queryDim.forEach((dim, members) -> queryDto.getQueryDim().merge(dim, new HashSet<>(members), (o1, o2) -> {
            if (o1.isEmpty() || o2.isEmpty()) {
                return new HashSet<>();
            }
            o1.addAll(o2);
            return o1;
        }));
    }
}
