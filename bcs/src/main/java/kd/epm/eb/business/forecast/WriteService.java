/*
 * Writes forecast values back into eb_cube. For each PredModel it copies the target's members,
 * swaps in each forecast period number on the budget-period dimension, scales the value by the
 * data unit, and writes that single cell. writeCell updates the existing row with the same members
 * and sandbox, or builds a new one, so a repeated write replaces the value instead of adding a
 * row.
 */
package kd.epm.eb.business.forecast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;

import static kd.epm.eb.business.analysiscanvas.query.QueryService.CUBE_ENTITY;

/**
 * 预测值回写：每个预测期间的预测值乘以数据单位写入目标单元格，有沙盘时写入沙盘
 */
public class WriteService {

    private static final Log log = LogFactory.getLog(WriteService.class);

    private static class InnerClass {
        private static final WriteService instance = new WriteService();
    }

    public static WriteService getInstance() {
        return WriteService.InnerClass.instance;
    }

    public void write(Long modelId, Long datasetId, Long canvasId, Long sandboxId, List<PredModel> predModels) {
        // Each PredModel's members list is read by position against this order, so entry i must be
        // the member of dimension i.
        List<String> sortedDimList = ModelCacheContext.getOrCreate(modelId).getDimensionList(datasetId).stream()
                .map(BaseCache::getNumber).collect(Collectors.toList());
        // Slot of the budget-period dimension, which members.set below replaces; if the dataset
        // lacks that dimension this is -1 and set throws.
        int periodIndex = sortedDimList.indexOf(SysDimensionEnum.BudgetPeriod.getNumber());
        for (PredModel predModel : predModels) {
            // A blank unit means 1, so values are written unscaled.
            BigDecimal dataUnit = PredictHelper.getDataUnit(predModel.getDataUnit());
            // predIndexNumberList and predDataList are read by the same index, so they must be
            // aligned and the data list at least as long; each pair is one cell.
            for (int i = 0; i < predModel.getPredIndexNumberList().size(); i++) {
                // Copies members so the PredModel's own list keeps its original period member
                // across iterations.
                List<String> members = new ArrayList<>(predModel.getMembers());
                members.set(periodIndex, predModel.getPredIndexNumberList().get(i));
                // Multiplies back by the unit that reading divided by; e.g. a forecast of 12.5
                // with unit 1000 is written as 12500.0.
                BigDecimal value = BigDecimal.valueOf(predModel.getPredDataList().get(i)).multiply(dataUnit);
                writeCell(modelId, datasetId, sandboxId, sortedDimList, members, value);
            }
        }
    }

    /**
     * Synchronized on the shared instance so that two writes of the same cell in this JVM cannot
     * both miss the lookup and each create a row.
     */
    private synchronized void writeCell(Long modelId, Long datasetId, Long sandboxId, List<String> sortedDimList,
                                        List<String> members, BigDecimal value) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("model", "=", modelId));
        filters.add(new QFilter("dataset", "=", datasetId));
        // One equality filter per dimension, matching the member at the same index, so members
        // must be as long as sortedDimList.
        for (int i = 0; i < sortedDimList.size(); i++) {
            filters.add(new QFilter(sortedDimList.get(i), "=", members.get(i)));
        }
        // Rows of every sandbox come back for these members; only the one whose sandbox equals the
        // target is reused, so a write to a non-zero sandbox leaves the base row as it is.
        DynamicObject cell = QueryServiceHelper.query(CUBE_ENTITY, "*", filters.toArray(new QFilter[0])).stream()
                .filter(row -> row.getLong("sandbox") == IDUtils.toLong(sandboxId)).findFirst().orElseGet(() -> {
                    DynamicObject row = new DynamicObject();
                    row.set("id", GlobalIdUtil.genGlobalLongId());
                    row.set("model", modelId);
                    row.set("dataset", datasetId);
                    row.set("sandbox", sandboxId);
                    for (int i = 0; i < sortedDimList.size(); i++) {
                        row.set(sortedDimList.get(i), members.get(i));
                    }
                    return row;
                });
        // The value is set on the found or the new row alike, so an existing cell is overwritten.
        cell.set("value", value);
        QueryServiceHelper.save(CUBE_ENTITY, cell);
        log.info("write cell sandbox:{} members:{} value:{}", sandboxId, members, value);
    }
}
