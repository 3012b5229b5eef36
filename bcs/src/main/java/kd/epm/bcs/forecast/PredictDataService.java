/*
 * Wraps the three remote forecasting calls made through DispatchServiceHelper to the GpeService
 * business service: submit a prediction, poll its status and fetch its result. All three are keyed
 * by the same request id and tagged with the application id "bgm". Every call logs its request and
 * raw response, and the returned JSON string is parsed into a ResultModel. A caller submits first
 * with startPredictService, then polls queryPredictServiceStatus, and reads
 * queryPredictServiceData only after that.
 */
package kd.epm.bcs.forecast;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.bcs.forecast.model.ResultModel;

public class PredictDataService {

    private static final Log log = LogFactory.getLog(PredictDataService.class);

    private static final String LOG_PREFIX = "EB-PREDICT-DATA";

    /**
     * The holder class gives a single lazily created instance; the JVM initializes it on the first
     * getInstance call, so no locking is needed.
     */
    private static class InnerClass {
        private static final PredictDataService instance = new PredictDataService();
    }

    public static PredictDataService getInstance() {
        return PredictDataService.InnerClass.instance;
    }

    private PredictDataService() {
    }

    /**
     * The business parameters are serialized to a JSON string before dispatch, and the request
     * type 1 is passed through unchanged. The requestId chosen here is the one the two query
     * methods take later.
     */
    public ResultModel startPredictService(JSONObject bizParamsJo, String requestId) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info("{} startPredict bizParamsJo:{} requestId:{}", LOG_PREFIX, bizParamsJo, requestId);
        int requestType = 1;
        String bizAppId = "bgm";
        String bizParams = bizParamsJo.toJSONString();
        String result = (String) DispatchServiceHelper.invokeBizService("ai", "ids", "GpeService", "predict",
                new Object[]{requestId, requestType, bizAppId, bizParams});
        // The logged cost covers serialization and the remote call, measured from the moment the
        // stopwatch was started at the top of the method.
        log.info("{} startPredict requestId:{} cost:{}ms resp:{}", LOG_PREFIX, requestId, stopwatch.elapsed(TimeUnit.MILLISECONDS), result);
        return JSONObject.parseObject(result, ResultModel.class);
    }

    public ResultModel queryPredictServiceStatus(String requestId) {
        log.info("{} queryPredictStatus requestId:{}", LOG_PREFIX, requestId);
        String bizAppId = "bgm";
        String result = (String) DispatchServiceHelper.invokeBizService("ai", "ids", "GpeService", "getRequestStatus",
                new Object[]{requestId, bizAppId});
        log.info("{} queryPredictStatus requestId:{} resp:{}", LOG_PREFIX, requestId, result);
        // The status payload is read by its callers from getData, and both query methods return
        // the service's answer without checking it here.
        return JSONObject.parseObject(result, ResultModel.class);
    }

    public ResultModel queryPredictServiceData(String requestId) {
        log.info("{} queryPredictData requestId:{}", LOG_PREFIX, requestId);
        String bizAppId = "bgm";
        String result = (String) DispatchServiceHelper.invokeBizService("ai", "ids", "GpeService", "getPredictResult",
                new Object[]{requestId, bizAppId});
        log.info("{} queryPredictData requestId:{} resp:{}", LOG_PREFIX, requestId, result);
        return JSONObject.parseObject(result, ResultModel.class);
    }
}
