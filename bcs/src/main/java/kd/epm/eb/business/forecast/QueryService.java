/*
 * Reads cell data for forecasting by delegating to the analysis-canvas QueryService, then turns
 * one cell of that result into a number scaled by a data unit.
 */
package kd.epm.eb.business.forecast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.olapdao.BGCell;

/**
 * 预测取数
 */
public class QueryService {

    private static class InnerClass {
        private static final QueryService instance = new QueryService();
    }

    public static QueryService getInstance() {
        return QueryService.InnerClass.instance;
    }

    /**
     * 取当前数据，有沙盘时取沙盘数据（单元格按成员编码存，与视图无关）
     */
    public Map<MembersKey, BGCell> queryCurrData(long modelId, long datasetId, Long sandboxId,
                                                 Map<String, Set<String>> queryDim, Map<String, Long> viewMap) {
        return kd.epm.eb.business.analysiscanvas.query.QueryService.getInstance()
                .queryData(modelId, datasetId, sandboxId, queryDim);
    }

    /**
     * 单元格的值除以数据单位；没有指定成员的维度取占位成员
     *
     * @return 没有值时为null
     */
    public Object getCellValue(IModelCacheHelper modelCache, Map<String, String> cellMap, List<String> sortedDimList,
                               Map<MembersKey, BGCell> bgCellMap, BigDecimal dataUnit) {
        // Keys must be built in the same order as those in bgCellMap, which for the canvas query
        // is the dataset's dimension order; with any other order every lookup misses.
        MembersKey key = new MembersKey(sortedDimList.stream()
                .map(dim -> cellMap.containsKey(dim) ? cellMap.get(dim) : modelCache.getDimension(dim).getNoneNumber())
                .collect(Collectors.toList()));
        BGCell cell = bgCellMap.get(key);
        // Missing cells and cells with a null value both return null rather than zero.
        if (cell == null || cell.getValue() == null) {
            return null;
        }
        // Converts through the value's text so any numeric type parses exactly, then divides with
        // DECIMAL64 (16-digit) rounding; e.g. 12345 with unit 1000 gives 12.345. A zero unit
        // throws ArithmeticException.
        return new BigDecimal(cell.getValue().toString()).divide(dataUnit, MathContext.DECIMAL64);
    }
}
