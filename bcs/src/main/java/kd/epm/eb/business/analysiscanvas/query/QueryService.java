/*
 * Reads the cells of one model and dataset from eb_cube and returns them keyed by their member
 * numbers in the dataset's dimension order. queryBaseData and querySandboxData fill each
 * QueryDto's result in place. The first reads base rows, and the second reads base rows overlaid
 * by the given sandbox's rows. The database query filters only on model and dataset, so the member
 * limits in queryDim and the sandbox choice are applied in memory, row by row.
 */
package kd.epm.eb.business.analysiscanvas.query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;
import kd.epm.eb.business.analysiscanvas.query.dto.QueryDto;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 多维数据取数。单元格存于表 eb_cube：model、dataset、各维度编码 → 成员编码、value，
 * sandbox 为沙盘id（基础数据没有或为0）。带沙盘取数时沙盘里的单元格覆盖基础数据。
 */
public class QueryService {

    public static final String CUBE_ENTITY = "eb_cube";

    private static class InnerClass {
        private static final QueryService instance = new QueryService();
    }

    public static QueryService getInstance() {
        return QueryService.InnerClass.instance;
    }

    /**
     * Passes null as the sandbox id, so only rows with sandbox 0, or rows equal to
     * IDUtils.toLong(null), can enter each result.
     */
    public void queryBaseData(List<QueryDto> queryDtoList, Object queryParam) {
        queryDtoList.forEach(dto -> dto.setQueryResult(
                queryData(dto.getModelId(), dto.getDatasetId(), null, dto.getQueryDim())));
    }

    /**
     * Every dto is queried with the same sandbox id; canvasBox must be non-null because getId is
     * called on it for each dto.
     */
    public void querySandboxData(AnalysisCanvasBox canvasBox, List<QueryDto> queryDtoList, Object queryParam) {
        queryDtoList.forEach(dto -> dto.setQueryResult(
                queryData(dto.getModelId(), dto.getDatasetId(), canvasBox.getId(), dto.getQueryDim())));
    }

    /**
     * @param queryDim 各维度要取的成员，没有或空集合表示不限
     */
    public Map<MembersKey, BGCell> queryData(long modelId, long datasetId, Long sandboxId,
                                             Map<String, Set<String>> queryDim) {
        // Dimension numbers in the dataset's order; each MembersKey below lists one member per
        // entry here, so keys line up with others built from the same order.
        List<String> sortedDims = ModelCacheContext.getOrCreate(modelId).getDimensionList(datasetId).stream()
                .map(BaseCache::getNumber).collect(Collectors.toList());
        Map<MembersKey, BGCell> result = new HashMap<>();
        QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("dataset", "=", datasetId)};
        // Selects all columns of every row of the model and dataset, including rows of other
        // sandboxes, which the test below drops.
        for (DynamicObject row : QueryServiceHelper.query(CUBE_ENTITY, "*", filters)) {
            long box = row.getLong("sandbox");
            // A row matches when, for each dimension in queryDim, the set is empty or contains the
            // row's member; an empty queryDim matches every row. Example: {Account:[A1],
            // Entity:[]} keeps rows whose Account is A1, with any Entity.
            boolean matched = queryDim.entrySet().stream()
                    .allMatch(e -> e.getValue().isEmpty() || e.getValue().contains(row.getString(e.getKey())));
            // Keeps base rows (sandbox 0) and rows whose sandbox equals the requested id.
            if (matched && (box == 0 || box == IDUtils.toLong(sandboxId))) {
                MembersKey key = new MembersKey(sortedDims.stream().map(row::getString).collect(Collectors.toList()));
                // Sandbox rows always overwrite, and base rows only fill an absent key, so the
                // overlay wins in either arrival order. Example: base 100 then sandbox 120 gives
                // 120, and sandbox 120 then base 100 also gives 120. Between two base rows for one
                // key, the first is kept.
                if (box != 0 || !result.containsKey(key)) {
                    result.put(key, new BGCell(row.get("value")));
                }
            }
        }
        return result;
    }
}
