/*
 * Prepares and starts a time-series forecast for a set of targets, with optional factor series as
 * extra input columns. The constructor parses the JSON parameter and uses the model cache's budget
 * period dimension to work out the history range and the forecast range. doPredict creates a
 * record, loads the factor series, marks the record as in progress, and then runs every target in
 * one task on a shared thread pool. For each target, buildRequestModel queries history and builds
 * a table with an index column, the target and the factors, adds an algorithm scheme, and sends it
 * to the prediction service. factorDataMap, periodList and predLength are shared state, so
 * queryFactorData must finish before the task reads them.
 */
package kd.epm.bcs.forecast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.bcs.forecast.model.ResultModel;
import kd.epm.eb.business.analysiscanvas.AnalysisCanvasBoxService;
import kd.epm.eb.business.analysiscanvas.entity.AnalysisCanvasBox;
import kd.epm.eb.business.analysiscanvas.exception.AnalysisCanvasException;
import kd.epm.eb.business.analysiscanvas.query.QueryService;
import kd.epm.eb.business.analysiscanvas.query.dto.QueryDto;
import kd.epm.eb.business.analysiscanvas.query.dto.QueryDtoHelper;
import kd.epm.eb.business.forecast.ForecastConstants;
import kd.epm.eb.business.forecast.PredictRecordService;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.business.forecast.helper.PredictHelper;
import kd.epm.eb.business.forecast.model.MemberDto;
import kd.epm.eb.business.forecast.model.PredFactor;
import kd.epm.eb.business.forecast.model.PredParam;
import kd.epm.eb.business.forecast.model.PredTarget;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.period.BgPeriodHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang3.StringUtils;

public class Predict {
    private static final Log log = LogFactory.getLog(Predict.class);
    /**
     * Prefix on the timing log lines, so the stages of one run can be found together.
     */
    private static final String LOG_PREFIX = "EB-PREDICT";

    private final long modelId;
    private final long datasetId;
    /**
     * Stored on the forecast record; sandboxId also decides whether data is read from a sandbox or
     * from base data.
     */
    private final Long canvasId;
    private final Long sandboxId;
    private final Long schemeId;
    private final Long reportProcessId;

    /**
     * Cache of the target model; each factor may use the cache of its own model instead.
     */
    private IModelCacheHelper modelCache;
    private List<Dimension> dimensionList;
    /**
     * 维度按照序号排序列表
     */
    private List<String> sortedDimList;
    private boolean seasonal;
    private boolean holiday;
    private String unusualFill;
    private String useModel;
    private boolean autoWrite;
    /**
     * Number of history periods to take before the forecast start period.
     */
    private int sampleLen;
    private String predStartNumber;
    private String predEndNumber;
    private List<PredTarget> predTargetList;
    private List<PredFactor> predFactorList;
    /**
     * key-Factor hashId
     * value-Factor data list
     */
    private Map<String, List<Double>> factorDataMap;
    private String attach;
    private String reqType;
    /**
     * Count of forecast periods; periodList.size() minus this gives the number of sample rows.
     */
    private int predLength;
    /**
     * History periods followed by forecast periods, in order; the first (size - predLength)
     * entries are sample rows and the rest are future rows.
     */
    private List<Member> periodList;
    /**
     * Budget period filter used by both the target query and the factor queries.
     */
    private Set<String> periodNumSet;
    /**
     * Parsed from the first forecast period number; it sets the scheme's time granularity and is
     * stored on the record.
     */
    private BgPeriodHelper.PeriodType periodType;

    /**
     * All parsing and cache lookups happen here, so a bad parameter or an unknown period throws in
     * the caller's thread and not in the async task.
     */
    public Predict(String param, long modelId, long datasetId, Long schemeId, Long reportProcessId,
                   Long canvasId, Long sandboxId) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.schemeId = schemeId;
        this.reportProcessId = reportProcessId;
        this.canvasId = canvasId;
        this.sandboxId = sandboxId;

        // Set before parsing so the field is never null, even when queryFactorData returns early.
        this.factorDataMap = Collections.emptyMap();
        Stopwatch stopwatch = Stopwatch.createStarted();

        parseParam(param);

        log.info("{} parseParam cost:{}ms param:{}", LOG_PREFIX, stopwatch.elapsed(TimeUnit.MILLISECONDS), param);
        stopwatch.reset();
    }

    /**
     * Fills every configuration field from PredParam and then derives the period lists, which
     * depend on the start, end and sample length read first.
     */
    private void parseParam(String param) {
        PredParam predParam = JSON.parseObject(param, PredParam.class);

        this.predStartNumber = predParam.getBpStart().getNumber();
        this.predEndNumber = predParam.getBpEnd().getNumber();
        this.sampleLen = predParam.getBpNum();

        this.seasonal = predParam.getSeasonal();
        this.holiday = predParam.getHoliday();
        this.unusualFill = predParam.getUnFill();
        this.useModel = predParam.getUseModel();
        this.autoWrite = predParam.getAutoWrite();
        this.reqType = predParam.getReqType();

        // 只要hashId不为空的
        this.predTargetList = predParam.getTargets().stream()
                .filter(target -> StringUtils.isNotBlank(target.getHashId()))
                .collect(Collectors.toList());
        // Targets and factors without a hashId are dropped; a factor's hashId is its key in
        // factorDataMap and part of its column name.
        this.predFactorList = predParam.getFactors().stream()
                .filter(factor -> StringUtils.isNotBlank(factor.getHashId()))
                .collect(Collectors.toList());

        this.modelCache = ModelCacheContext.getOrCreate(modelId);

        this.dimensionList = modelCache.getDimensionList(datasetId);
        // Dimension numbers in dataset order; getCellValue receives them to build cell keys for
        // the target model.
        this.sortedDimList = this.dimensionList.stream().map(BaseCache::getNumber).collect(Collectors.toList());

        // init
        initSampleAndPredPeriod();
    }

    /**
     * 初始化历史样本期间、预测期间
     */
    private void initSampleAndPredPeriod() {
        List<Member> predBgList;
        // 预测期间
        if (predStartNumber.equals(predEndNumber)) {
            // With a single forecast period the member is read directly, giving predLength 1.
            Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, predStartNumber);
            predBgList = Collections.singletonList(member);
        } else {
            predBgList = modelCache.getMemberBetween(SysDimensionEnum.BudgetPeriod.getNumber(), predStartNumber, predEndNumber, true);
        }
        // The granularity comes only from the first forecast member; an empty range would fail on
        // get(0).
        this.periodType = BgPeriodHelper.parse(predBgList.get(0).getNumber());
        this.predLength = predBgList.size();

        // 历史样本期间
        Member sampleStartMember = modelCache.getMemberOffset(SysDimensionEnum.BudgetPeriod.getNumber(),
                predStartNumber, -sampleLen);
        // The history start is sampleLen periods before the forecast start. Example: sampleLen 12
        // and a three-period forecast give 15 entries in periodList, so rows 1–12 are samples and
        // rows 13–15 are forecasts, if the range returns those members in order.
        this.periodList = modelCache.getMemberBetween(SysDimensionEnum.BudgetPeriod.getNumber(), sampleStartMember.getNumber(),
                predEndNumber, true);
        this.periodNumSet = this.periodList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
    }

    /**
     * Returns the record id before any target has been sent. The predictions and the result fetch
     * run later on EpmThreadPools.CommPools.
     */
    public long doPredict() {
        Stopwatch stopwatch = Stopwatch.createStarted();

        // 创建预测记录
        long predictRecordId = createPredictRecord();
        log.info("{} recordId: {} createRecord cost:{}ms", LOG_PREFIX, predictRecordId, stopwatch.elapsed(TimeUnit.MILLISECONDS));
        stopwatch.reset().start();

        // 查询影响因素数据
        queryFactorData();
        log.info("{} recordId: {} queryFactorData cost:{}ms", LOG_PREFIX, predictRecordId, stopwatch.elapsed(TimeUnit.MILLISECONDS));
        stopwatch.reset().start();

        // 异步任务
        // 更新为预测中状态
        updateDoingStatus(predictRecordId);
        // Targets are handled one after another in a single pool task. Exceptions from the service
        // call are caught inside the per-target method, so one failing target is recorded and the
        // loop goes on.
        EpmThreadPools.CommPools.execute(() -> {
            predTargetList.forEach(predTarget -> doPredict(predictRecordId, predTarget));

            // Results are fetched through PredictService only when updatePredict reports success
            // for the record.
            boolean success = PredictRecordService.getInstance().updatePredict(predictRecordId);
            if (success) {
                PredictService.getInstance().queryPredictData(predictRecordId);
            }
        });

        log.info("{} recordId: {} commitTask cost:{}ms", LOG_PREFIX, predictRecordId, stopwatch.elapsed(TimeUnit.MILLISECONDS));
        return predictRecordId;
    }

    /**
     * 创建预测记录
     */
    private long createPredictRecord() {
        // Target and factor names are joined with commas for display on the record.
        String targetName = predTargetList.stream().map(PredTarget::getName).collect(Collectors.joining(","));
        String factorName = predFactorList.stream().map(PredFactor::getName).collect(Collectors.joining(","));

        // Keys use the same "A" + hashId form as the factor columns in the request, so stored
        // names match result columns; on duplicate hashIds the last name wins.
        Map<String, String> factorNameMap = predFactorList.stream()
                .collect(Collectors.toMap(k -> "A" + k.getHashId(),
                        PredFactor::getName, (o1, o2) -> o2));

        return PredictRecordService.getInstance().create(modelId, datasetId, schemeId, reportProcessId, canvasId,
                sandboxId, attach, targetName, factorName, useModel, predStartNumber, predEndNumber, sampleLen,
                predTargetList, autoWrite, JSONObject.toJSONString(factorNameMap), periodType.getType());
    }

    /**
     * 更新任务状态 -> 预测中
     *
     * @param predictRecordId 预测记录
     */
    private void updateDoingStatus(long predictRecordId) {
        PredictRecordService.getInstance().updateStatus(predictRecordId, ForecastConstants.Status.DOING);
    }

    /**
     * Runs one target: marks its result row as in progress, builds the request, calls the service,
     * and writes the final status and reason.
     */
    private void doPredict(long predictRecordId, PredTarget predTarget) {
        String requestId = "";
        String reason = "";
        // Stays FAIL unless the service answers with status true and echoes this exact requestId.
        ForecastConstants.Status status = ForecastConstants.Status.FAIL;
        Map<String, String> cellDimMap = PredictHelper.json2Map(predTarget.getNumber());
        // The hash of the target's dimension members identifies its row in the result table; it is
        // computed outside the try block.
        Long dimHashId = PredictHelper.calcDimHashId(dimensionList, cellDimMap);
        try {
            // 更新预测结果表成 预测中
            if (!PredictResultService.getInstance().updateDoing(predictRecordId, dimHashId)) {
                return;
            }

            // 任务
            Map<String, String> sampleDimMap = PredictHelper.json2Map(predTarget.getSampleNumber());
            Map<String, Long> dimViewMap = PredictHelper.getViewMap(predTarget.getDimView());
            // Periods listed as unusual get null target values in the sample rows, which leaves
            // them for the service's fill rule (fnanfill).
            Set<String> unusualBgList = Collections.emptySet();
            if (StringUtils.isNotBlank(predTarget.getUnPeriodNumber())) {
                unusualBgList = new HashSet<>(JSON.parseArray(predTarget.getUnPeriodNumber(), String.class));
            }
            BigDecimal dataUnit = PredictHelper.getDataUnit(predTarget.getDataUnit());
            JSONObject pyReqModel = buildRequestModel(sampleDimMap, dimViewMap, unusualBgList, dataUnit);
            // Null means that either no cells came back or every sample period had a null target
            // value; either way the row fails with this reason.
            if (pyReqModel == null) {
                reason = ResManager.loadKDString("没有足够的样本数据进行训练，请检查预测参数和用户数据权限。",
                        "ForecastService_14", "epm-eb-bcs");
            } else {
                // 通知python
                requestId = RequestContext.get().getTenantId() + GlobalIdUtil.genGlobalLongId();
                ResultModel resultModel = PredictDataService.getInstance().startPredictService(pyReqModel, requestId);

                if (resultModel.getStatus() && requestId.equals(resultModel.getData().getString("requestId"))) {
                    // 本次预测请求成功
                    status = ForecastConstants.Status.PREDICT;
                } else {
                    reason = resultModel.getMessage();
                    log.error(resultModel.toString(), reason);
                }
            }
        } catch (Exception e) {
            // A runtime failure is logged with its stack trace, and the row gets a generic
            // service-error reason.
            log.error(e.getMessage(), e);
            reason = ResManager.loadKDString("调用预测服务报错。",
                    "ForecastService_16", "epm-eb-bcs");
        }

        // 更新预测结果表成 预测中/失败
        PredictResultService.getInstance().updateStatus(predictRecordId, dimHashId, requestId, status, reason);
    }

    /**
     * Works in two passes. The first checks each factor and builds the batch queries, then all
     * data is read at once. The second pass turns each factor's cells into one value per period in
     * periodList.
     */
    private void queryFactorData() {
        if (CollectionUtils.isEmpty(predFactorList)) {
            return;
        }

        // Views that still exist, looked up once for all factors and passed to checkDimension.
        List<Long> viewIds = queryViewIdExisted();
        Set<String> excludeFactors = new HashSet<>(predFactorList.size());

        // 首末期间用于判断影响因素有效性
        String firstPeriodNum = periodList.get(0).getNumber();
        String lastPeriodNum = periodList.get(periodList.size() - 1).getNumber();

        // 批量查询影响因素数据
        List<QueryDto> factorDtoList = new ArrayList<>(predFactorList.size());
        predFactorList.forEach(factor -> {
            long modelId = IDUtils.toLong(factor.getModel());
            long datasetId = IDUtils.toLong(factor.getDataset());

            // Each factor may come from another model, so members are resolved in that model's
            // cache.
            IModelCacheHelper factorModelCache = ModelCacheContext.getOrCreate(modelId);
            Member firstPeriodMember = factorModelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, firstPeriodNum);
            Member lastPeriodMember = factorModelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), null, lastPeriodNum);
            if (firstPeriodMember == null || lastPeriodMember == null) {
                excludeFactors.add(factor.getHashId());
                return;
            }

            Map<String, Long> viewMap = PredictHelper.getViewMap(factor.getDimView());
            Map<String, String> memberInfo = PredictHelper.json2Map(factor.getDimConf());
            // For each configured dimension, checkDimension runs on the first member. A thrown
            // exception leaves doPredict after the record is created but before it is marked in
            // progress.
            Map<String, Set<String>> queryDim = memberInfo.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, v -> {
                        List<MemberDto> memberDtos = JSON.parseArray(v.getValue(), MemberDto.class);
                        if (CollectionUtils.isNotEmpty(memberDtos)) {
                            String dimNumber = v.getKey();
                            String number = memberDtos.get(0).getNumber();
                            checkDimension(factorModelCache, datasetId, dimNumber, viewMap.get(dimNumber), number, factor.getName(), viewIds);

                            // 只查询单选
                            return Sets.newHashSet(number);
                        }
                        // 没有配置查询
                        return Collections.emptySet();
                    }, (o1, o2) -> {
                        o2.addAll(o1);
                        return o2;
                    }));
            // The period filter is always the shared sample-plus-forecast set, replacing any
            // configured period.
            queryDim.put(SysDimensionEnum.BudgetPeriod.getNumber(), periodNumSet);
            // factorDtoList is only changed through getQueryDto here, so the empty check after the
            // loop tells whether any factor reached this point.
            QueryDto queryDto = QueryDtoHelper.getQueryDto(modelId, datasetId, viewMap, factorDtoList);
            QueryDtoHelper.mergeQueryDim(queryDto, queryDim);
        });
        if (CollectionUtils.isEmpty(factorDtoList)) {
            return;
        }

        QueryService queryService = QueryService.getInstance();
        // With a sandbox id, data comes from the sandbox loaded by that id; otherwise base data is
        // queried.
        if (IDUtils.isNotEmptyLong(sandboxId)) {
            AnalysisCanvasBox canvasBox = AnalysisCanvasBoxService.getInstance().load(sandboxId);
            queryService.querySandboxData(canvasBox, factorDtoList, null);
        } else {
            // 基础数据
            queryService.queryBaseData(factorDtoList, null);
        }

        // 处理因素数据
        this.factorDataMap = new LinkedHashMap<>(predFactorList.size());
        // Factors in this loop are visited in predFactorList order, so factorDataMap keys keep
        // that order through the LinkedHashMap.
        predFactorList.forEach(factor -> {
            if (excludeFactors.contains(factor.getHashId())) {
                return;
            }

            long modelId = IDUtils.toLong(factor.getModel());
            long datasetId = IDUtils.toLong(factor.getDataset());

            Map<String, Long> viewMap = PredictHelper.json2Map(factor.getDimView());
            Map<String, String> memberInfo = PredictHelper.json2Map(factor.getDimConf());
            BigDecimal dataUnit = PredictHelper.getDataUnit(factor.getDataUnit());
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
            List<Dimension> dimensionList = modelCache.getDimensionList(datasetId);
            List<String> sortedDimList = dimensionList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
            // Each dimension uses one member: the first configured member, or the dimension's none
            // member when nothing is configured.
            Map<String, String> queryDim = memberInfo.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, v -> {
                        List<MemberDto> memberDtos = JSON.parseArray(v.getValue(), MemberDto.class);
                        if (CollectionUtils.isNotEmpty(memberDtos)) {
                            // 只取第一个
                            return memberDtos.get(0).getNumber();
                        }
                        // 没有配置取占位成员
                        return modelCache.getDimension(v.getKey()).getNoneNumber();
                    }, (o1, o2) -> o2));
            // 查询本次
            QueryDto queryDto = QueryDtoHelper.getQueryDto(modelId, datasetId, viewMap, factorDtoList);
            Map<MembersKey, BGCell> bgCellMap = queryDto.getQueryResult();

            // 影响因素数据检查 样本期间内至少有一个值不为空
            int periodLen = periodList.size();
            // Same split as in buildReqModelData, so positions here line up with the request rows.
            int sampleLength = periodLen - predLength;
            List<Double> dataList = new ArrayList<>(20);
            AtomicBoolean emptyFlag = new AtomicBoolean(true);
            AtomicInteger indexCount = new AtomicInteger(0);
            periodList.forEach(mem -> {
                // The index is 1-based, so positions up to sampleLength are history periods.
                int index = indexCount.incrementAndGet();
                String bpNumber = mem.getNumber();
                BigDecimal xValueObj = getValue(bpNumber, queryDim, null, bgCellMap, modelCache,
                        sortedDimList, dataUnit);
                if (xValueObj != null) {
                    // 存下因素数据
                    dataList.add(xValueObj.doubleValue());
                    // Only history values make a factor valid. Example: with sampleLength 12, a
                    // factor that has values only at positions 13–15 stays empty and is dropped.
                    if (index <= sampleLength) {
                        emptyFlag.set(false);
                    }
                } else {
                    // A null is added so that the list keeps one entry per period.
                    dataList.add(null);
                }
            });
            // Factors with no history value get no entry, so no column is built for them.
            if (!emptyFlag.get()) {
                factorDataMap.put(factor.getHashId(), dataList);
            }
        });
    }

    /**
     * 请求基础数据
     *
     * @param viewMap        视图
     * @param unusualBgList  异动期间
     * @param dataUnit       数据单位
     */
    public JSONObject buildRequestModel(Map<String, String> sampleDimMap, Map<String, Long> viewMap,
                                        Set<String> unusualBgList, BigDecimal dataUnit) {
        // Each sample member becomes a one-member filter; the period filter is then set to the
        // shared period set.
        Map<String, Set<String>> queryDim = new HashMap<>(sampleDimMap.size());
        sampleDimMap.forEach((dim, mem) -> {
            queryDim.put(dim, Sets.newHashSet(mem));
        });
        queryDim.put(SysDimensionEnum.BudgetPeriod.getNumber(), periodNumSet);

        // 基础数据
        Map<MembersKey, BGCell> bgCellMap = kd.epm.eb.business.forecast.QueryService.getInstance()
                .queryCurrData(modelId, datasetId, sandboxId, queryDim, viewMap);
        // With no cells at all, null is returned, and the caller records the not-enough-samples
        // reason.
        if (MapUtils.isEmpty(bgCellMap)) {
            return null;
        }

        return buildReqModelData(sampleDimMap, unusualBgList, bgCellMap, dataUnit);
    }

    /**
     * 构建请求模型数据结构
     */
    private JSONObject buildReqModelData(Map<String, String> sampleDimMap, Set<String> unusualBgList,
                                         Map<MembersKey, BGCell> bgCellMap, BigDecimal dataUnit) {
        // Request body with metadata (column names), dataset (history rows), futureDataset
        // (forecast rows) and scheme.
        JSONObject bizParamsJo = new JSONObject();

        // The target column is "A" plus the account member number of the sample.
        String targetCol = "A" + sampleDimMap.get(SysDimensionEnum.Account.getNumber());
        List<String> columns = Lists.newArrayList("index", targetCol);
        // 因子字段
        List<String> factorNumberList = CollectionUtils.isNotEmpty(predFactorList) ?
                factorDataMap.keySet().stream().map(k -> "A" + k).collect(Collectors.toList()) :
                Collections.emptyList();
        // Factor columns follow factorDataMap key order, which is predFactorList order without the
        // dropped factors; the row loop below skips the same factors, so row width equals the
        // column count.
        if (CollectionUtils.isNotEmpty(factorNumberList)) {
            columns.addAll(factorNumberList);
        }

        // Every column becomes a {"fieldKey": name} object in metadata.fieldList.
        List<JSONObject> fieldList = columns.stream().map(e -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fieldKey", e);
            return jsonObject;
        }).collect(Collectors.toList());
        JSONObject field = new JSONObject();
        field.put("fieldList", fieldList);
        bizParamsJo.put("metadata", field);

        // 样本数据
        int periodLen = periodList.size();
        // Rows 1..sampleLength go to dataset; the rest go to futureDataset.
        int sampleLength = periodLen - predLength;
        List<List<Object>> dataset = new ArrayList<>(periodLen);
        List<List<Object>> futureDataset = new ArrayList<>(periodLen);

        // Stays true while no history row has a target value.
        AtomicBoolean emptyFlag = new AtomicBoolean(true);
        AtomicInteger indexCount = new AtomicInteger(0);
        periodList.forEach(mem -> {
            int index = indexCount.incrementAndGet();
            List<Object> rowList = new ArrayList<>(20);
            String bpNumber = mem.getNumber();
            // The index column is the period turned into a date and formatted as an ISO date.
            Date date = PredictHelper.periodNumberToDate(bpNumber);
            rowList.add(DateFormatUtils.ISO_DATE_FORMAT.format(date));

            // 因子列表
            List<Object> factorList = new ArrayList<>(predFactorList.size());
            if (CollectionUtils.isNotEmpty(predFactorList)) {
                predFactorList.forEach(factor -> {
                    Double factorVal = null;
                    List<Double> factorDataList = factorDataMap.get(factor.getHashId());
                    // Factors without data add no cell, which keeps the row in line with the
                    // columns built above.
                    if (CollectionUtils.isEmpty(factorDataList)) {
                        return;
                    }

                    // Guards against a factor list shorter than periodList; a missing position
                    // gives null.
                    if (index <= factorDataList.size()) {
                        factorVal = factorDataList.get(index - 1);
                    }

                    factorList.add(factorVal);
                });
            }

            // 填充数据 - 预测期没有物理值
            if (index > sampleLength) {
                // Forecast rows have no actual target value, only the factor values.
                rowList.add(null);
                rowList.addAll(factorList);
                futureDataset.add(rowList);
            } else {
                // The sample members are used as cell coordinates, and unusual periods come back
                // as null.
                BigDecimal valueObj = getValue(bpNumber, sampleDimMap, unusualBgList, bgCellMap, this.modelCache,
                        sortedDimList, dataUnit);
                if (valueObj != null) {
                    rowList.add(valueObj.doubleValue());
                    emptyFlag.set(false);
                } else {
                    rowList.add(null);
                }
                rowList.addAll(factorList);
                dataset.add(rowList);
            }
        });
        // A target whose history is all null or all unusual gets no request.
        if (emptyFlag.get()) {
            return null;
        }
        JSONObject scheme = buildScheme(targetCol, factorNumberList);
        bizParamsJo.put("dataset", dataset);
        bizParamsJo.put("futureDataset", futureDataset);
        bizParamsJo.put("scheme", scheme);
        return bizParamsJo;
    }

    /**
     * 构建预测算法参数
     *
     * @param targetCol     预测目标科目
     * @param columns       影响因子科目
     */
    private JSONObject buildScheme(String targetCol, List<String> columns) {
        // Parameters read by the prediction service, naming the columns and options built above.
        JSONObject json = new JSONObject();
        json.put("ftimefield", "index"); // 时间轴列
        json.put("ftargetfield", Lists.newArrayList(targetCol)); // 预测目标列
        json.put("ftimegranularity", getTimeGranularity()); // 时间粒度
        json.put("fpredictlength", predLength); // 预测长度
        json.put("falgorithm", Lists.newArrayList(useModel));  // 算法列表

        // 预测数据开始时间
        json.put("fpredictstartdate",
                DateFormatUtils.ISO_DATE_FORMAT.format(PredictHelper.periodNumberToDate(predStartNumber)));
        json.put("ffeaturefield", columns); // 影响因素列
        json.put("fnanfill", unusualFill); // 异动数据填补
        json.put("fseasonal", seasonal); // 季节性调整
        json.put("fholiday", holiday); // 节假日调整
        // 返回参数
        // fitval    拟合值
        // pred      预测值
        // actpred   实际值+预测值
        // evaluation算法性能评估
        // confidence波动范围
        // corr      算法相关性
        json.put("freturndata", Lists.newArrayList("evaluation", "confidence", "corr", "fitval", "pred", "actpred"));
        // The service is asked for evaluation, confidence, correlation, fitted, predicted and
        // actual-plus-predicted data.
        return json;
    }

    /**
     * A null period type or MONTH maps to "fmonth"; any type not matched below also falls back to
     * "fmonth".
     */
    private String getTimeGranularity() {
        if (periodType == null || periodType == BgPeriodHelper.PeriodType.MONTH) {
            return "fmonth";
        } else if (periodType == BgPeriodHelper.PeriodType.YEAR) {
            return "fyear";
        } else if (periodType == BgPeriodHelper.PeriodType.HALF_YEAR) {
            return "fhalf_year";
        } else if (periodType == BgPeriodHelper.PeriodType.QUARTER) {
            return "fquarter";
        } else if (periodType.getType() == 7) {
            return "fweek";
        } else if (periodType.getType() == 8) {
            return "fdate";
        }
        return "fmonth";
    }

    /**
     * 异动期间内的数据返回null
     * 物理值为空返回null
     *
     * @param bpNumber       期间
     * @param dimNum         维度获取单元格的成员
     * @param unusualBgList  异动期间
     * @param bgCellMap      基础数据单元格
     * @param modelCache     模型缓存
     * @param dataUnit       数据单位
     */
    private BigDecimal getValue(String bpNumber, Map<String, String> dimNum, Set<String> unusualBgList,
                                Map<MembersKey, BGCell> bgCellMap, IModelCacheHelper modelCache,
                                List<String> sortedDimList, BigDecimal dataUnit) {
        // The unusual-period check comes first, so those periods never reach the cell lookup;
        // factor calls pass null and skip it.
        if (CollectionUtils.isNotEmpty(unusualBgList) && unusualBgList.contains(bpNumber)) {
            return null;
        }

        // The map is copied so that the caller's dimension map is not changed when the period is
        // added.
        Map<String, String> queryCellMap = Maps.newHashMap(dimNum);
        queryCellMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), bpNumber);
        // getCellValue may return a Long, which is widened to BigDecimal; any other non-null value
        // is cast to BigDecimal.
        Object cellValue = kd.epm.eb.business.forecast.QueryService.getInstance().getCellValue(modelCache, queryCellMap,
                sortedDimList, bgCellMap, dataUnit);

        BigDecimal valueObj = null;
        if (cellValue != null) {
            if (cellValue instanceof Long) {
                valueObj = BigDecimal.valueOf((Long) cellValue);
            } else {
                valueObj = (BigDecimal) cellValue;
            }
        }
        return valueObj;
    }

    /**
     * 获取配置的视图在库里存在的id 所有影响因子里的视图
     */
    private List<Long> queryViewIdExisted() {
        // Collects the non-null view ids from all factors, with duplicates removed by the set.
        Set<Long> viewIds = predFactorList.stream()
                .flatMap(e -> PredictHelper.getViewMap(e.getDimView()).values().stream())
                .filter(IDUtils::isNotNull)
                .collect(Collectors.toSet());
        // Only ids still present in eb_dimensionview come back.
        DynamicObjectCollection query = QueryServiceHelper.query("eb_dimensionview", "id",
                new QFilter[]{new QFilter("id", "in", viewIds)});
        return query.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 1. 维度是否存在
     * 2. 视图是否存在
     * 3. 维度成员(视图校验后)是否存在
     */
    private void checkDimension(IModelCacheHelper modelCache, Long datasetId, String dimNumber, Long viewId,
                                String memNumber, String factorName, List<Long> viewIds) {
        // The checks run in order: dimension, view, then member; the first one that fails throws,
        // and a missing view raises AnalysisCanvasException.
        Map<String, Dimension> dimensionMap = modelCache.getDimensionMap(datasetId);
        Dimension dimension = dimensionMap.get(dimNumber);
        if (dimension == null) {
            throw new KDBizException(ResManager.loadResFormat("影响因素：%1的维度“%2”已不存在，请重新配置。",
                    "Predict_0", "epm-eb-bcs", factorName, dimNumber));
        }
        // A null view id skips the view check, and the member is then looked up without a view.
        if (IDUtils.isNotNull(viewId) && !viewIds.contains(viewId)) {
            throw new AnalysisCanvasException(ResManager.loadResFormat("影响因素：%1的维度“%2”的视图已不存在，视图id为“%3”，请重新配置。",
                    "Predict_1", "epm-eb-bcs", factorName, dimNumber, viewId));
        }

        Member member = modelCache.getMember(dimNumber, viewId, memNumber);
        if (member == null) {
            throw new KDBizException(ResManager.loadResFormat("影响因素：%1的维度“%2”的成员“%3”已不存在，请重新配置。",
                    "Predict_2", "epm-eb-bcs", factorName, dimension.getName(), memNumber));
        }
    }

}
