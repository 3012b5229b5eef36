/*
 * Polls the remote forecasting service in the background for stored PredictResult rows and turns
 * each outcome into a stored status, rounded chart data and an optional write-back. offer
 * schedules a PredictConsumer on a shared pool unless a task for the same tenant and result id is
 * already pending. Each task waits out a four-second gap, queries the status, and then either
 * finishes, fails or re-offers itself with a higher retry count. On success refreshPredictResult
 * converts the payload into a PredModel, which is saved and, when auto-write is set, written into
 * the record's model by resultWrite.
 */
package kd.epm.bcs.forecast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.bcs.forecast.model.ResultModel;
import kd.epm.bcs.starter.EpmBcsAppStarter;
import kd.epm.eb.business.forecast.ForecastConstants;
import kd.epm.eb.business.forecast.PredictRecordService;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.business.forecast.WriteService;
import kd.epm.eb.business.forecast.entity.PredictRecord;
import kd.epm.eb.business.forecast.entity.PredictResult;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.PredModel;
import kd.epm.eb.common.thread.EpmThreadPools;

import org.apache.commons.lang3.StringUtils;

public class PredictResultConsumer {

    private static final Log log = LogFactory.getLog(EpmBcsAppStarter.class);

    /**
     * Holds the pending tasks, keyed by tenant id and result id. The value is only a marker, and
     * an entry lives from offer until its task has finished one poll.
     */
    private static final ConcurrentHashMap<String, String> taskMap = new ConcurrentHashMap<>(100);

    /**
     * This is the largest retry count that still triggers another poll. Starting from offer(0),
     * the task polls at most 11 times: runs with counts 1 to 10 re-offer, and the run with count
     * 11 gives up.
     */
    private static final int MAX_RETRY = 10;

    private PredictResultConsumer() {
    }

    private static class InnerClass {

        private static final PredictResultConsumer instance = new PredictResultConsumer();
    }

    public static PredictResultConsumer getInstance() {
        return PredictResultConsumer.InnerClass.instance;
    }

    /**
     * computeIfAbsent runs the lambda, and so submits the task, only when no entry exists for the
     * key. A second offer for a result that is still being polled does nothing.
     */
    public void offer(int retryTimes, PredictResult result) {
        String taskKey = getTaskKey(result.getId());
        taskMap.computeIfAbsent(taskKey, k -> {
            EpmThreadPools.CommPools.execute(new PredictConsumer(retryTimes, result));
            return "1";
        });
    }

    /**
     * Combines the tenant of the current request context with the result id. For example, tenant
     * "t1" and id 42 give "t1!42", so equal ids of different tenants do not block each other.
     */
    public static String getTaskKey(Long pkId) {
        return RequestContext.get().getTenantId() + '!' + pkId;
    }

    private static void removeTask(Long pkId) {
        taskMap.remove(getTaskKey(pkId));
    }

    /**
     * Represents one poll of one prediction result; every retry creates a new instance that
     * carries the incremented count.
     */
    class PredictConsumer implements Runnable {

        private final long createTime;
        private final int retryTimes;
        private final PredictResult result;

        /**
         * The count is incremented here, so offer(0) produces a first run with retryTimes 1, and
         * offer(n) a run with n + 1.
         */
        public PredictConsumer(int retryTimes, PredictResult result) {
            this.retryTimes = ++retryTimes;
            this.createTime = System.currentTimeMillis();
            this.result = result;
        }

        @Override
        public void run() {
            try {
                // Keeps at least four seconds between creating this task and its remote query.
                // Because each retry is a fresh instance, this also spaces consecutive polls; if
                // the pool started the task later, no extra sleep is taken.
                long waitTime = System.currentTimeMillis() - createTime;
                if (waitTime < 4000) {
                    TimeUnit.MILLISECONDS.sleep(4000 - waitTime);
                }
                log.info("PredictResultConsumer queryResult id:{} retry:{}", result.getId(), retryTimes);
                boolean needRetry = false;
                String requestId = result.getRequestId();
                // Without a request id nothing was submitted to the service, so the result is
                // marked failed with a localized message and no query is made.
                if (StringUtils.isEmpty(requestId)) {
                    String message = ResManager.loadKDString("系统错误，未进行预测。", "ForecastService_17", "epm-eb-bcs");
                    PredictResultService.getInstance().
                            updateStatus(result.getRecordId(), result.getDimHash(),
                                    "", ForecastConstants.Status.FAIL, message);
                    return;
                }
                ResultModel resultModel = PredictDataService.getInstance().queryPredictServiceStatus(requestId);
                JSONObject data = resultModel.getData();
                // Status 20 in the payload counts as finished, and the result data is fetched and
                // stored. Status 30 fails with the service's failMsg, and a false response status
                // fails with the response message. Any other status is polled again until the
                // retry limit is passed.
                if (resultModel.getStatus() && data.getInteger("status") == 20) {
                    ResultModel resultData = PredictDataService.getInstance().queryPredictServiceData(requestId);
                    if (resultData.getStatus() && resultData.getData() != null) {
                        PredModel predModel = null;
                        String reason = "";
                        // A conversion error does not end the task; its message becomes the
                        // failure reason. A null model from an unmatched target gives FAIL with an
                        // empty reason.
                        try {
                            predModel = refreshPredictResult(result, resultData);
                        } catch (Exception e) {
                            reason = e.getMessage();
                        }
                        ForecastConstants.Status status = (predModel == null) ? ForecastConstants.Status.FAIL
                                : ForecastConstants.Status.SUCCESS;
                        // The model and status are stored before any write-back, so a failed
                        // write-back is only logged and the result stays marked as successful.
                        PredictResultService.getInstance().update(result.getRecordId(), result.getDimHash(), predModel, status, reason);
                        // Boolean.parseBoolean accepts only "true" in any letter case; any other
                        // value, including null, skips the write-back.
                        if (Boolean.parseBoolean(result.getAutoWrite()) && predModel != null) {
                            try {
                                resultWrite(result, predModel);
                            } catch (Exception e) {
                                log.error(e.getMessage(), e);
                                log.error("predictResult: {}", JSONObject.toJSONString(result));
                                log.error("predModel: {}", JSONObject.toJSONString(predModel));
                            }
                        }
                    } else {
                        PredictResultService.getInstance().updateStatus(result.getRecordId(),
                                result.getDimHash(), requestId, ForecastConstants.Status.FAIL, resultData.getMessage());
                    }
                } else if (resultModel.getStatus() && data.getInteger("status") == 30) {
                    PredictResultService.getInstance().updateStatus(result.getRecordId(),
                            result.getDimHash(), requestId, ForecastConstants.Status.FAIL, data.getString("failMsg"));
                } else if (!resultModel.getStatus()) {
                    PredictResultService.getInstance().updateStatus(result.getRecordId(),
                            result.getDimHash(), requestId, ForecastConstants.Status.FAIL, resultModel.getMessage());
                } else if (retryTimes <= MAX_RETRY) {
                    needRetry = true;
                } else {
                    // The count is above MAX_RETRY here, so polling stops and the result is stored
                    // as failed with the timeout message.
                    log.info("PredictResultConsumer queryResult id:{} retry times:{} over max, abort!", result.getId(), retryTimes);
                    String message = ResManager.loadKDString("预测服务超时，未返回预测结果。", "ForecastService_18", "epm-eb-bcs");
                    PredictResultService.getInstance().updateStatus(result.getRecordId(),
                            result.getDimHash(), requestId, ForecastConstants.Status.FAIL, message);
                }
                //正常流程移除taskMap，重试完毕就移除taskMap
                removeTask(result.getId());

                //移除任务后再执行重试逻辑
                if (needRetry) {
                    // The key must already be gone at this point, because offer uses
                    // computeIfAbsent and would otherwise drop the retry. The current count is
                    // passed on and becomes retryTimes + 1 in the new task.
                    offer(retryTimes, result);
                }

            } catch (Exception e) {
                // Any exception that escapes the steps above ends polling for this result without
                // a retry. This includes exceptions from the remote calls or from storing the
                // result, and it records FAIL with the exception message.
                log.error("PredictResultConsumer error: " + e.getMessage(), e);
                PredictResultService
                        .getInstance()
                        .updateStatus(result.getRecordId(),
                                result.getDimHash(),
                                result.getRequestId(),
                                ForecastConstants.Status.FAIL,
                                e.getMessage());
            }
        }

        /**
         * Builds the chart model only for the detail entry whose ftargetfield is "A" followed by
         * the result's account, and returns null when no entry matches. For example, account 1001
         * matches "A1001". Dates in facttime and fpredtime are parsed as yyyy-MM-dd at local
         * midnight into epoch milliseconds, and an unparsable date is rethrown unchecked.
         */
        public PredModel refreshPredictResult(PredictResult result, ResultModel resultData) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Rounds to at most four decimals and drops trailing zeros: 12.345678 becomes
            // "12.3457" and 7.0 becomes "7". List values parse that string back into a double.
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            String targetName = "A" + result.getAccount();
            int periodType = result.getPeriodType();
            // Maps correlation keys to display names. When the parsed map is null, ordinary
            // correlation entries are left without a name.
            JSONObject predFactorMap = JSONObject.parseObject(result.getFactorName());
            PredModel predModel = new PredModel();
            JSONObject data = resultData.getData();
            List<String> fActTime = JSONObject.parseArray(data.getString("facttime"), String.class);
            List<String> fPredTime = JSONObject.parseArray(data.getString("fpredtime"), String.class);
            List<JSONObject> fPredDetail = JSONObject.parseArray(data.getString("fpreddetail"),
                    JSONObject.class);
            Optional<JSONObject> fPredDetailField = fPredDetail.stream().filter(e ->
                    targetName.equals(e.getString("ftargetfield"))).findFirst();
            if (fPredDetailField.isPresent()) {
                JSONObject targetDetail = fPredDetailField.get();

                //样本索引
                List<Long> sampleIndexList = fActTime.stream().map(e -> {
                    try {
                        return sdf.parse(e).getTime();
                    } catch (ParseException ex) {
                        throw new RuntimeException(ex);
                    }
                }).collect(Collectors.toList());
                predModel.setSampleIndexList(sampleIndexList);

                //样本数据
                JSONArray sampleDataJSON = targetDetail.getJSONArray("factpred");
                // Sample values are optional; without factpred the sample data list stays unset,
                // while the sample index list is still filled.
                if (sampleDataJSON != null) {
                    List<Double> sampleDataList = sampleDataJSON.stream()
                            .map(d -> Double.parseDouble(decimalFormat.format(d)))
                            .collect(Collectors.toList());
                    predModel.setSampleDataList(sampleDataList);
                }

                //预测索引
                List<Long> predIndexList = fPredTime.stream().map(e -> {
                    try {
                        return sdf.parse(e).getTime();
                    } catch (ParseException ex) {
                        throw new RuntimeException(ex);
                    }
                }).collect(Collectors.toList());
                predModel.setPredIndexList(predIndexList);

                //预测指标
                JSONObject fEvaluation = targetDetail.getJSONObject("ffitevaluation");
                // The four fit metrics are kept as formatted strings. Unlike the optional arrays,
                // ffitevaluation and fpred must be present; otherwise the exception reaches run
                // and becomes the failure reason.
                predModel.setMae(decimalFormat.format(fEvaluation.getDouble("mae")));
                predModel.setMse(decimalFormat.format(fEvaluation.getDouble("mse")));
                predModel.setRmse(decimalFormat.format(fEvaluation.getDouble("rmse")));
                predModel.setR2(decimalFormat.format(fEvaluation.getDouble("r2")));

                //置信区间
                JSONArray confidence = targetDetail.getJSONArray("fconfidence");
                // Each confidence entry is expected to be a [low, high] pair, and entries of any
                // other length are skipped. The min and max lists therefore stay equal in length
                // but can be shorter than the prediction list.
                if (confidence != null && confidence.size() > 0) {
                    List<Double> confidenceStartList = new ArrayList<>(confidence.size());
                    List<Double> confidenceEndList = new ArrayList<>(confidence.size());
                    confidence.forEach(v -> {
                        JSONArray sub = (JSONArray) v;
                        if (sub.size() != 2) {
                            return;
                        }
                        Double s = sub.getDouble(0);
                        Double e = sub.getDouble(1);
                        confidenceStartList.add(Double.parseDouble(decimalFormat.format(s)));
                        confidenceEndList.add(Double.parseDouble(decimalFormat.format(e)));
                    });
                    predModel.setConfidenceMinList(confidenceStartList);
                    predModel.setConfidenceMaxList(confidenceEndList);
                }

                //预测值
                List<Double> predList = targetDetail.getJSONArray("fpred").stream()
                        .map(d -> Double.parseDouble(decimalFormat.format(d)))
                        .collect(Collectors.toList());
                predModel.setPredDataList(predList);

                //拟合索引
                long fitStartPoint = predModel.getSampleIndexList().get(0);
                List<Long> fitIndexList = PredictHelper.buildTimeList(fitStartPoint,
                        predModel.getSampleIndexList().size(), periodType);
                fitIndexList.remove(0);
                predModel.setFitIndexList(fitIndexList);

                //拟合值
                JSONArray fitDataJSONArray = targetDetail.getJSONArray("ffitval");
                if (fitDataJSONArray != null) {
                    List<Double> fitDataList = fitDataJSONArray.stream()
                            .map(d -> Double.parseDouble(decimalFormat.format(d)))
                            .collect(Collectors.toList());
                    fitDataList.remove(0);
                    predModel.setFitDataList(fitDataList);
                }

                //相关性
                JSONObject corr = targetDetail.getJSONObject("fcorr");
                // Each correlation entry becomes an object with num, value and name. The holiday
                // and seasonal keys get localized names, and all other keys take their name from
                // the factor map.
                if (corr != null && corr.size() > 0) {
                    List<JSONObject> corrList = new ArrayList<>(corr.size());
                    for (Map.Entry<String, Object> entry : corr.entrySet()) {
                        String num = entry.getKey();
                        JSONObject corrObj = new JSONObject();
                        if ("__fholiday__".equals(num) || "__fseasonal__".equals(num)) {
                            String name = "__fholiday__".equals(num)
                                    ? ResManager.loadKDString("节假日", "ForecastService_6", "epm-eb-bcs")
                                    : ResManager.loadKDString("季节性", "ForecastService_7", "epm-eb-bcs");
                            corrObj.fluentPut("num", num).fluentPut("value",
                                    entry.getValue()).fluentPut("name", name);
                        } else {
                            corrObj.fluentPut("num", num).fluentPut("value", entry.getValue());
                            if (predFactorMap != null) {
                                corrObj.put("name", predFactorMap.getString(num));
                            }
                        }
                        corrList.add(corrObj);
                    }

                    //排序
                    corrList.sort((left, right) -> {
                        // Sorts by value in descending order with blank values last; for example,
                        // 0.8, blank and 0.95 sort as 0.95, 0.8, blank. A value that does not
                        // parse as a number is logged and placed ahead of the item it is compared
                        // with.
                        if (StringUtils.isBlank(left.getString("value")) && StringUtils
                                .isBlank(right.getString("value"))) {
                            return 0;
                        } else if (StringUtils.isBlank(left.getString("value"))) {
                            return 1;
                        } else if (StringUtils.isBlank(right.getString("value"))) {
                            return -1;
                        }
                        Double value1;
                        try {
                            value1 = Double.valueOf(left.getString("value"));
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            return -1;
                        }
                        Double value2;
                        try {
                            value2 = Double.valueOf(right.getString("value"));
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            return 1;
                        }

                        return value2.compareTo(value1);
                    });
                    predModel.setCorrList(corrList);
                }

                return predModel;
            }
            return null;
        }

        /**
         * Completes the model with the result's period type, dimension view map, member list and
         * data unit, and converts the prediction times into period numbers. It then writes that
         * single model into the model, dataset, canvas and sandbox of the owning record.
         */
        private void resultWrite(PredictResult result, PredModel predModel) {
            PredictRecord record = getRecord(result.getRecordId());
            Map<String, Long> dimViewMap = PredictHelper.json2Map(result.getDimView());
            List<String> members = Collections.emptyList();
            // Members are stored as a comma-separated string, so "a,b" gives [a, b]; a blank value
            // leaves an immutable empty list.
            if (StringUtils.isNotBlank(result.getMembers())) {
                members = Arrays.stream(result.getMembers().split(",")).collect(Collectors.toList());
            }
            int periodType = result.getPeriodType();
            predModel.setPeriodType(periodType);
            predModel.setDimViewMap(dimViewMap);
            predModel.setMembers(members);
            predModel.setDataUnit(result.getDataUnit());
            predModel.setPredIndexNumberList(PredictHelper.transTime2PeriodNumber(predModel.getPredIndexList(), periodType));

            //result writeback
            WriteService.getInstance().write(record.getModel(), record.getDataset(),
                    record.getCanvasId(), record.getSandboxId(), Collections.singletonList(predModel));
        }

        /**
         * get predict record entity
         */
        public PredictRecord getRecord(Long recordId) {
            return PredictRecordService.getInstance().load(recordId);
        }
    }
}
