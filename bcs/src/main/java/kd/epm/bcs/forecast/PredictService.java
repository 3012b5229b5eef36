/*
 * Entry point for forecasting requests. predict hands its arguments to a new Predict and returns
 * what doPredict yields. queryPredictData loads the stored prediction results of one record and
 * hands each one to the PredictResultConsumer singleton for background polling.
 */
package kd.epm.bcs.forecast;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.forecast.PredictResultService;
import kd.epm.eb.business.forecast.entity.PredictResult;

import org.apache.commons.collections4.CollectionUtils;

public class PredictService {

    private static final Log log = LogFactory.getLog(PredictService.class);

    private static final String LOG_PREFIX = "EB-PREDICT-SERV";

    private static class InnerClass {
        private static final PredictService instance = new PredictService();
    }

    public static PredictService getInstance() {
        return PredictService.InnerClass.instance;
    }

    /**
     * Logs every identifier first, then returns the long produced by doPredict on a Predict built
     * from the same arguments.
     */
    public long predict(String param, long modelId, long datasetId, Long schemeId,
        Long reportProcessId, Long canvasId, Long sandboxId) {
        log.info("{} predict model:{} dataset:{} scheme:{} process:{} canvas:{} sandbox:{}",
            LOG_PREFIX, modelId, datasetId, schemeId, reportProcessId, canvasId, sandboxId);
        Predict predict = new Predict(param, modelId, datasetId, schemeId,
            reportProcessId, canvasId, sandboxId);
        return predict.doPredict();
    }

    public void queryPredictData(Long recordId) {
        //获取所有的预测记录
        List<PredictResult> predictResults = PredictResultService.getInstance().queryPredict(Collections.singletonList(recordId));
        // A record with no stored results schedules nothing.
        if(CollectionUtils.isEmpty(predictResults)) {
            return;
        }

        PredictResultConsumer consumer = PredictResultConsumer.getInstance();
        // Every result starts at retry count 0, so it gets the full set of polls; results already
        // being polled are ignored by offer.
        predictResults.forEach(predictResult -> consumer.offer(0, predictResult));
    }
}
