/*
 * End-to-end tests that boot the platform once from stubs/sample/data.json, call
 * PredictService.predict through DispatchServiceHelper and wait for the record it returns, then
 * check stored results, cube cells written back, failure reasons, record status and model-cache
 * ordering. The helpers at the end build a request, read a record's results, pull the predicted
 * values out of a predmodel and read one cube cell per sandbox. All tests share the same booted
 * data, so what one writes is visible to the others.
 */
package kd.epm.bcs.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.launcher.Launcher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.analysiscanvas.query.QueryService;
import kd.epm.eb.business.forecast.ForecastConstants;
import kd.epm.eb.business.forecast.PredictRecordService;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 示例数据（stubs/sample）：营业收入 FY2024.M01-M12 为 100+10i，只有 FY2024.M06 是异常的 500；
 * 沙盘7 里营业收入为 200+20i；新产品收入只有一个值；市场费用没有数据。
 */
public class PredictServiceTest {

    /**
     * Other tests derive targets from this text by replacement, which changes the account in both
     * number and sampleNumber but keeps the name 营业收入.
     */
    private static final String REVENUE = "{\"hashId\":\"t1\",\"name\":\"营业收入\",\"number\":{\"Entity\":\"E01\",\"Account\":\"Revenue\"},"
            + "\"sampleNumber\":{\"Entity\":\"E01\",\"Account\":\"Revenue\"}}";

    @BeforeClass
    public static void boot() throws Exception {
        // Runs once for the class, so every test sees the same data and whatever earlier tests
        // saved.
        Launcher.boot("stubs/sample/data.json");
    }

    @Test
    public void forecastIsStoredAndWrittenBack() throws Exception {
        // 示例参数：营业收入（FY2024.M06 为异动期间）、营业成本两个目标，人数、单价为影响因素，自动回写
        String param = new String(Files.readAllBytes(Paths.get("stubs/sample/predparam.json")), "UTF-8");
        // Sandbox 0 addresses the base data, the same value cell() filters on.
        DynamicObject record = predict(param, 0L);

        assertEquals("SUCCESS", record.getString("status"));
        // toMap throws IllegalStateException if two results share a name, so the targets in the
        // parameter file need distinct names.
        Map<String, JSONObject> models = results(record).stream().collect(Collectors.toMap(
                row -> row.getString("name"), row -> JSON.parseObject(row.getString("predmodel"))));
        // 异动期间作为空值交给预测服务，趋势不受 500 影响
        assertEquals(List.of(220.0, 230.0, 240.0), values(models.get("营业收入")));
        // 两个影响因素的相关性各归其名：人数同向，单价反向
        Map<String, Double> corr = models.get("营业成本").getJSONArray("corrList").toJavaList(JSONObject.class).stream()
                .collect(Collectors.toMap(c -> c.getString("name"), c -> c.getDouble("value")));
        // Bounds check only the sign and strength of each correlation, not exact values.
        assertTrue(corr.get("人数") > 0.9 && corr.get("单价") < -0.9);
        List<Double> cost = values(models.get("营业成本"));
        assertEquals(3, cost.size());
        for (int i = 0; i < 3; i++) {
            // Write-back check: base revenue cells for FY2025.M01..M03 must hold the predicted
            // 220, 230, 240 and cost cells the cost prediction; the month text is valid only while
            // i stays below 9.
            assertEquals(220.0 + 10 * i, cell("Revenue", "FY2025.M0" + (i + 1), 0).doubleValue(), 1e-9);
            assertEquals(cost.get(i), cell("Cost", "FY2025.M0" + (i + 1), 0).doubleValue(), 1e-9);
        }
    }

    @Test
    public void failedTargetsKeepTheirReason() throws Exception {
        // Marketing has no data and NewProduct one value; only the second target's hashId is
        // changed to t2, so the two ids differ.
        String targets = "[" + REVENUE.replace("Revenue", "Marketing") + "," + REVENUE.replace("Revenue", "NewProduct")
                .replace("t1", "t2") + "]";
        DynamicObject record = predict(param(targets, "[]", true), 0L);

        assertEquals("FAIL", record.getString("status"));
        // Keyed by account because both targets keep the name 营业收入, which would make toMap on name
        // throw.
        Map<String, String> reasons = results(record).stream().collect(Collectors.toMap(
                row -> row.getString("account"), row -> row.getString("reason")));
        // Marketing's reason differs from the prediction service's failMsg, so it is not the
        // status-30 path that NewProduct takes.
        assertEquals("没有足够的样本数据进行训练，请检查预测参数和用户数据权限。", reasons.get("Marketing"));
        // 预测服务答 30 时记下它的 failMsg
        assertEquals("样本数据少于两个，无法拟合。", reasons.get("NewProduct"));
    }

    @Test
    public void factorWithMissingMemberIsRejected() {
        // The factor points at Account member Gone, which the model cache does not hold.
        String factors = "[{\"hashId\":\"f1\",\"name\":\"人数\",\"model\":\"1\",\"dataset\":\"10\","
                + "\"dimConf\":{\"Account\":[{\"number\":\"Gone\"}]}}]";
        KDBizException e = assertThrows(KDBizException.class, () -> predict(param("[" + REVENUE + "]", factors, false), 0L));
        // The message names the dimension by its cached name 科目, not by the code Account used in
        // dimConf.
        assertEquals("影响因素：人数的维度“科目”的成员“Gone”已不存在，请重新配置。", e.getMessage());
    }

    @Test
    public void sandboxIsReadAndWrittenWithoutTouchingBase() throws Exception {
        // Read before predicting; null when the base has no cell yet, and assertEquals(null, null)
        // still passes.
        Number baseBefore = cell("Revenue", "FY2025.M01", 0);
        // Sandbox 7 holds 200+20i, so i=12..14 gives 440, 460, 480.
        DynamicObject record = predict(param("[" + REVENUE + "]", "[]", true), 7L);

        assertEquals("SUCCESS", record.getString("status"));
        // get(0) is sound because a single target yields a single result row.
        assertEquals(List.of(440.0, 460.0, 480.0), values(JSON.parseObject(results(record).get(0).getString("predmodel"))));
        assertEquals(460.0, cell("Revenue", "FY2025.M02", 7).doubleValue(), 1e-9);
        assertEquals(baseBefore, cell("Revenue", "FY2025.M01", 0));
    }

    @Test
    public void resultFinishedBeforeSubmitEndsRecordAsSuccess() {
        // Seeds a DOING record and a PREDICT result with dimhash 5 directly, bypassing predict, so
        // only the status update and updatePredict run.
        QueryServiceHelper.save(PredictRecordService.RECORD_ENTITY, new DynamicObject(Map.of("id", 3001L, "status", "DOING")));
        QueryServiceHelper.save(PredictResultService.RESULT_ENTITY, new DynamicObject(Map.of("id", 3002L, "recordid", 3001L,
                "dimhash", 5L, "status", "PREDICT")));
        PredictResultService.getInstance().updateStatus(3001, 5L, "r", ForecastConstants.Status.SUCCESS, "");

        assertFalse(PredictRecordService.getInstance().updatePredict(3001));
        assertEquals("SUCCESS", QueryServiceHelper.query(PredictRecordService.RECORD_ENTITY, "*",
                new QFilter[]{new QFilter("id", "=", 3001L)}).get(0).getString("status"));
    }

    @Test
    public void modelCacheFollowsSeqNotStorageOrder() {
        // Saved in reverse, i from 3 down to 1 with seq i, so storage order is the opposite of
        // seq. The rows must exist before the first getOrCreate(2L), because a model's cache is
        // built once and never reloaded.
        for (int i = 3; i >= 1; i--) {
            QueryServiceHelper.save("eb_dimension", new DynamicObject(Map.of("id", 2000L + i, "model", 2L, "dataset", 20L, "seq", i,
                    "number", "D" + i)));
            QueryServiceHelper.save("eb_member", new DynamicObject(Map.of("id", 2010L + i, "model", 2L, "dimension", "BudgetPeriod", "seq", i,
                    "number", "FY2024.M0" + i)));
        }
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(2L);

        assertEquals(List.of("D1", "D2", "D3"), cache.getDimensionList(20L).stream().map(BaseCache::getNumber).collect(Collectors.toList()));
        // All three members are months, so sameType keeps them all and M01 to M02 covers indices 0
        // and 1.
        assertEquals(List.of("FY2024.M01", "FY2024.M02"), cache.getMemberBetween("BudgetPeriod", "FY2024.M01", "FY2024.M02", true)
                .stream().map(BaseCache::getNumber).collect(Collectors.toList()));
        // M01 is index 0, plus 2 gives index 2, FY2024.M03.
        assertEquals("FY2024.M03", cache.getMemberOffset("BudgetPeriod", "FY2024.M01", 2).getNumber());
    }

    private static String param(String targets, String factors, boolean autoWrite) {
        // Every request built here forecasts FY2025.M01 to FY2025.M03, which is why each result
        // has three values.
        return "{\"bpStart\":{\"number\":\"FY2025.M01\"},\"bpEnd\":{\"number\":\"FY2025.M03\"},\"bpNum\":12,"
                + "\"useModel\":\"linear\",\"autoWrite\":" + autoWrite + ",\"targets\":" + targets + ",\"factors\":" + factors + "}";
    }

    private static DynamicObject predict(String param, Long sandboxId) throws InterruptedException {
        // The cast needs the service to answer with a Long record id, which Launcher.waitRecord
        // then reads back with a 60 000 ms limit.
        Long recordId = (Long) DispatchServiceHelper.invokeBizService("epm", "bcs", "PredictService", "predict",
                param, 1L, 10L, 0L, 0L, 0L, sandboxId);
        return Launcher.waitRecord(recordId, 60_000);
    }

    private static List<DynamicObject> results(DynamicObject record) {
        // No sort order is set, so callers relying on get(0) need a record with one result.
        return QueryServiceHelper.query(PredictResultService.RESULT_ENTITY, "*",
                new QFilter[]{new QFilter("recordid", "=", record.getLong("id"))});
    }

    private static List<Double> values(JSONObject predModel) {
        // Predicted values in order, as doubles.
        return predModel.getJSONArray("predDataList").toJavaList(Double.class);
    }

    private static Number cell(String account, String period, long sandboxId) {
        // Sandbox is filtered in Java; a row without sandbox reads as 0 and counts as base. No
        // matching cell gives null, and callers calling doubleValue on it then throw
        // NullPointerException.
        return QueryServiceHelper.query(QueryService.CUBE_ENTITY, "*", new QFilter[]{new QFilter("Account", "=", account),
                        new QFilter("BudgetPeriod", "=", period)}).stream()
                .filter(row -> row.getLong("sandbox") == sandboxId)
                .map(row -> (Number) row.get("value")).findFirst().orElse(null);
    }
}
