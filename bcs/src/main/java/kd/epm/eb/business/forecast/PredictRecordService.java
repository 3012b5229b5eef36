/*
 * Persists a forecast run and tracks its status. create writes one eb_predictrecord row plus one
 * eb_predictresult row per target. The status methods set the record to PREDICT, SUCCESS or FAIL
 * from the statuses of its result rows. updatePredict decides between waiting and ending, while
 * finish ends only a record already in PREDICT once no result is DOING or PREDICT. All writing
 * methods synchronize on the single shared instance, so their read-then-save steps do not
 * interleave within one JVM.
 */
package kd.epm.eb.business.forecast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.forecast.entity.PredictRecord;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.PredTarget;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.GlobalIdUtil;

/**
 * 预测记录（表 eb_predictrecord）
 */
public class PredictRecordService {

    public static final String RECORD_ENTITY = "eb_predictrecord";

    private static class InnerClass {
        private static final PredictRecordService instance = new PredictRecordService();
    }

    public static PredictRecordService getInstance() {
        return PredictRecordService.InnerClass.instance;
    }

    /**
     * 保存预测记录，每个预测目标一条预测结果
     *
     * @return 预测记录id
     */
    public synchronized long create(long modelId, long datasetId, Long schemeId, Long reportProcessId, Long canvasId,
                                    Long sandboxId, String attach, String targetName, String factorName, String useModel,
                                    String predStartNumber, String predEndNumber, int sampleLen, List<PredTarget> targets,
                                    boolean autoWrite, String factorNameJson, int periodType) {
        // The record id is generated before saving so each result row can point at it through
        // recordid.
        long recordId = GlobalIdUtil.genGlobalLongId();
        // No status column is set here; updateStatus is the method that writes it.
        DynamicObject record = new DynamicObject();
        record.set("id", recordId);
        record.set("model", modelId);
        record.set("dataset", datasetId);
        record.set("scheme", schemeId);
        record.set("reportprocess", reportProcessId);
        record.set("canvas", canvasId);
        record.set("sandbox", sandboxId);
        record.set("attach", attach);
        record.set("targetname", targetName);
        record.set("factorname", factorName);
        record.set("usemodel", useModel);
        record.set("predstart", predStartNumber);
        record.set("predend", predEndNumber);
        record.set("samplelen", sampleLen);
        QueryServiceHelper.save(RECORD_ENTITY, record);

        // Dataset dimension order; both dimhash and members below follow it, so they match cells
        // keyed in the same order elsewhere.
        List<Dimension> dimensionList = ModelCacheContext.getOrCreate(modelId).getDimensionList(datasetId);
        for (PredTarget target : targets) {
            // The target's number holds a JSON object of dimension number to member number; blank
            // text yields an empty map.
            Map<String, String> cellDimMap = PredictHelper.json2Map(target.getNumber());
            DynamicObject result = new DynamicObject();
            result.set("id", GlobalIdUtil.genGlobalLongId());
            result.set("recordid", recordId);
            // A dimension absent from the map contributes the text null to the hashed string,
            // unlike members below, which substitutes the none member.
            result.set("dimhash", PredictHelper.calcDimHashId(dimensionList, cellDimMap));
            result.set("hashid", target.getHashId());
            result.set("name", target.getName());
            // Null when the target names no Account member.
            result.set("account", cellDimMap.get(SysDimensionEnum.Account.getNumber()));
            // Example: with dimensions Account, Entity and Period, and a target naming only
            // Account A1 and Period FY2024, this gives A1,N,FY2024, where N is Entity's none
            // number.
            result.set("members", dimensionList.stream()
                    .map(dim -> cellDimMap.getOrDefault(dim.getNumber(), dim.getNoneNumber()))
                    .collect(Collectors.joining(",")));
            result.set("dimview", target.getDimView());
            result.set("dataunit", target.getDataUnit());
            result.set("periodtype", periodType);
            // Stored as the text true or false, and PredictResult.getAutoWrite returns that
            // string.
            result.set("autowrite", String.valueOf(autoWrite));
            // factorNameJson goes to each result row, while factorName goes to the record.
            result.set("factorname", factorNameJson);
            QueryServiceHelper.save(PredictResultService.RESULT_ENTITY, result);
        }
        return recordId;
    }

    /**
     * Loads the whole row, changes only status and saves it back; loadRow expects the record to
     * exist.
     */
    public synchronized void updateStatus(long recordId, ForecastConstants.Status status) {
        DynamicObject record = loadRow(recordId);
        record.set("status", status.name());
        QueryServiceHelper.save(RECORD_ENTITY, record);
    }

    /**
     * 预测请求都已提交：有预测结果在等待AI预测服务时记录改为 PREDICT，没有时记录结束：有成功的结果则成功，否则失败
     *
     * @return 是否有预测结果在等待AI预测服务
     */
    public synchronized boolean updatePredict(long recordId) {
        // Examples: [SUCCESS, PREDICT] keeps the record in PREDICT and returns true. [SUCCESS,
        // FAIL] ends it as SUCCESS. [DOING], [FAIL] or no results end it as FAIL.
        List<String> statusList = queryResultStatus(recordId);
        boolean predicting = statusList.contains(ForecastConstants.Status.PREDICT.name());
        updateStatus(recordId, predicting ? ForecastConstants.Status.PREDICT : endStatus(statusList));
        return predicting;
    }

    /**
     * 等待AI预测服务的记录在没有预测结果处于 DOING、PREDICT 时结束：有成功的结果则成功，否则失败
     */
    synchronized void finish(long recordId) {
        List<String> statusList = queryResultStatus(recordId);
        // A record in any status other than PREDICT is left unchanged. Examples: [SUCCESS, DOING]
        // leaves it in PREDICT, and [SUCCESS, FAIL] makes it SUCCESS.
        if (ForecastConstants.Status.PREDICT.name().equals(loadRow(recordId).getString("status"))
                && !statusList.contains(ForecastConstants.Status.DOING.name())
                && !statusList.contains(ForecastConstants.Status.PREDICT.name())) {
            updateStatus(recordId, endStatus(statusList));
        }
    }

    /**
     * 记录结束时的状态：有成功的结果则成功，否则失败
     */
    private static ForecastConstants.Status endStatus(List<String> statusList) {
        // An empty list gives FAIL.
        return statusList.contains(ForecastConstants.Status.SUCCESS.name())
                ? ForecastConstants.Status.SUCCESS : ForecastConstants.Status.FAIL;
    }

    /**
     * Wraps the row as read; the getters read its columns on each call.
     */
    public PredictRecord load(Long recordId) {
        return new PredictRecord(loadRow(recordId));
    }

    private DynamicObject loadRow(long recordId) {
        // Takes the first row matching the id, so the record must exist.
        return QueryServiceHelper.query(RECORD_ENTITY, "*", new QFilter[]{new QFilter("id", "=", recordId)}).get(0);
    }

    private List<String> queryResultStatus(long recordId) {
        DynamicObjectCollection results = QueryServiceHelper.query(PredictResultService.RESULT_ENTITY, "status",
                new QFilter[]{new QFilter("recordid", "=", recordId)});
        // One status per result row of the record, with duplicates kept; the list is empty when
        // the record has no results.
        return results.stream().map(row -> row.getString("status")).collect(Collectors.toList());
    }
}
