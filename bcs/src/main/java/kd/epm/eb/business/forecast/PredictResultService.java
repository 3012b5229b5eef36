package kd.epm.eb.business.forecast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.forecast.entity.PredictResult;
import kd.epm.eb.business.forecast.model.PredModel;

/**
 * 预测结果（表 eb_predictresult）：新建时没有状态，预测中 DOING，等待AI预测服务 PREDICT，最后 SUCCESS 或 FAIL
 */
public class PredictResultService {

    public static final String RESULT_ENTITY = "eb_predictresult";

    /**
     * 预测结果按字段存为JSON
     */
    private static final SerializeConfig MODEL_CONFIG = new SerializeConfig(true);

    private static class InnerClass {
        private static final PredictResultService instance = new PredictResultService();
    }

    public static PredictResultService getInstance() {
        return PredictResultService.InnerClass.instance;
    }

    /**
     * 新建的预测结果改为预测中
     *
     * @return 是否改成了预测中
     */
    public synchronized boolean updateDoing(long recordId, Long dimHash) {
        // Only a result with no status yet moves to DOING. Under this lock, concurrent callers in
        // one JVM see exactly one true.
        DynamicObject row = loadRow(recordId, dimHash);
        if (row == null || row.get("status") != null) {
            return false;
        }
        row.set("status", ForecastConstants.Status.DOING.name());
        QueryServiceHelper.save(RESULT_ENTITY, row);
        return true;
    }

    public synchronized void updateStatus(long recordId, Long dimHash, String requestId,
                                          ForecastConstants.Status status, String reason) {
        // Expects the result row to exist.
        DynamicObject row = loadRow(recordId, dimHash);
        row.set("requestid", requestId);
        save(row, status, reason);
    }

    /**
     * @return 这些预测记录下等待AI预测服务的预测结果
     */
    public List<PredictResult> queryPredict(List<Long> recordIds) {
        return QueryServiceHelper.query(RESULT_ENTITY, "*", new QFilter[]{new QFilter("recordid", "in", recordIds),
                        new QFilter("status", "=", ForecastConstants.Status.PREDICT.name())})
                .stream().map(PredictResult::new).collect(Collectors.toList());
    }

    public synchronized void update(long recordId, Long dimHash, PredModel predModel,
                                    ForecastConstants.Status status, String reason) {
        DynamicObject row = loadRow(recordId, dimHash);
        // A null model clears the stored JSON.
        row.set("predmodel", predModel == null ? null : JSON.toJSONString(predModel, MODEL_CONFIG));
        save(row, status, reason);
    }

    private void save(DynamicObject row, ForecastConstants.Status status, String reason) {
        row.set("status", status.name());
        row.set("reason", reason);
        // The result is saved before finish runs, so its query already sees the new status.
        QueryServiceHelper.save(RESULT_ENTITY, row);
        // This may end the record when no result remains DOING or PREDICT.
        PredictRecordService.getInstance().finish(row.getLong("recordid"));
    }

    private DynamicObject loadRow(long recordId, Long dimHash) {
        List<DynamicObject> rows = QueryServiceHelper.query(RESULT_ENTITY, "*", new QFilter[]{
                new QFilter("recordid", "=", recordId), new QFilter("dimhash", "=", dimHash)});
        // If several rows share recordId and dimHash, the first returned is used.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
