package kd.ai.ids;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * AI 预测服务（ai/ids/GpeService）替身。收到请求即用样本的最小二乘线性趋势（commons-math3）算出预测，
 * 之后查询状态答 20（已完成），样本值不足两个时答 30 与 failMsg；未知的 requestId 答 status false。
 * 样本中的空值（异动期间、无数据）不参与拟合，按趋势补齐。
 */
public class GpeService {
    private static final GpeService instance = new GpeService();

    private final Map<String, JSONObject> results = new ConcurrentHashMap<>();

    public static GpeService getInstance() {
        return instance;
    }

    public String predict(String requestId, int requestType, String bizAppId, String bizParams) {
        results.put(requestId, forecast(JSON.parseObject(bizParams)));
        return answer(requestId, new JSONObject().fluentPut("requestId", requestId));
    }

    public String getRequestStatus(String requestId, String bizAppId) {
        JSONObject result = results.get(requestId);
        return answer(requestId, result == null ? null : result.containsKey("failMsg")
                ? new JSONObject().fluentPut("status", 30).fluentPut("failMsg", result.getString("failMsg"))
                : new JSONObject().fluentPut("status", 20));
    }

    public String getPredictResult(String requestId, String bizAppId) {
        JSONObject result = results.get(requestId);
        return answer(requestId, result == null || result.containsKey("failMsg") ? null : result);
    }

    private static String answer(String requestId, JSONObject data) {
        JSONObject answer = new JSONObject().fluentPut("status", data != null).fluentPut("data", data);
        if (data == null) {
            answer.put("message", "no forecast for request " + requestId);
        }
        return answer.toJSONString();
    }

    private static JSONObject forecast(JSONObject params) {
        List<String> fields = params.getJSONObject("metadata").getJSONArray("fieldList").stream()
                .map(field -> ((JSONObject) field).getString("fieldKey")).collect(Collectors.toList());
        JSONObject scheme = params.getJSONObject("scheme");
        String target = scheme.getJSONArray("ftargetfield").getString(0);
        int timeCol = fields.indexOf(scheme.getString("ftimefield"));
        int targetCol = fields.indexOf(target);
        JSONArray dataset = params.getJSONArray("dataset");
        SimpleRegression regression = new SimpleRegression();
        for (int i = 0; i < dataset.size(); i++) {
            Double y = dataset.getJSONArray(i).getDouble(targetCol);
            if (y != null) {
                regression.addData(i, y);
            }
        }
        if (regression.getN() < 2) {
            return new JSONObject().fluentPut("failMsg", "样本数据少于两个，无法拟合。");
        }

        List<Double> actPred = new ArrayList<>();
        List<Double> fitVal = new ArrayList<>();
        double sse = 0;
        double sae = 0;
        for (int i = 0; i < dataset.size(); i++) {
            Double y = dataset.getJSONArray(i).getDouble(targetCol);
            double fit = regression.predict(i);
            fitVal.add(fit);
            actPred.add(y == null ? fit : y);
            if (y != null) {
                sae += Math.abs(y - fit);
                sse += (y - fit) * (y - fit);
            }
        }
        long n = regression.getN();
        double sst = regression.getTotalSumSquares();
        double rmse = Math.sqrt(sse / n);
        List<Double> pred = new ArrayList<>();
        List<List<Double>> confidence = new ArrayList<>();
        for (int k = 0; k < scheme.getIntValue("fpredictlength"); k++) {
            double value = regression.predict(dataset.size() + k);
            pred.add(value);
            confidence.add(List.of(value - 1.96 * rmse, value + 1.96 * rmse));
        }

        JSONObject corr = new JSONObject();
        for (Object feature : scheme.getJSONArray("ffeaturefield")) {
            int col = fields.indexOf(feature.toString());
            List<double[]> pairs = dataset.stream().map(row -> (JSONArray) row)
                    .filter(row -> row.get(col) != null && row.get(targetCol) != null)
                    .map(row -> new double[]{row.getDoubleValue(targetCol), row.getDoubleValue(col)})
                    .collect(Collectors.toList());
            if (pairs.size() >= 2) {
                double value = new PearsonsCorrelation().correlation(
                        pairs.stream().mapToDouble(p -> p[0]).toArray(), pairs.stream().mapToDouble(p -> p[1]).toArray());
                if (!Double.isNaN(value)) {
                    corr.put(feature.toString(), value);
                }
            }
        }

        JSONObject detail = new JSONObject().fluentPut("ftargetfield", target)
                .fluentPut("factpred", actPred).fluentPut("fpred", pred).fluentPut("ffitval", fitVal)
                .fluentPut("ffitevaluation", new JSONObject().fluentPut("mae", sae / n).fluentPut("mse", sse / n)
                        .fluentPut("rmse", rmse).fluentPut("r2", sst == 0 ? 1 : 1 - sse / sst))
                .fluentPut("fconfidence", confidence).fluentPut("fcorr", corr);
        return new JSONObject()
                .fluentPut("facttime", dataset.stream().map(row -> ((JSONArray) row).getString(timeCol)).collect(Collectors.toList()))
                .fluentPut("fpredtime", params.getJSONArray("futureDataset").stream()
                        .map(row -> ((JSONArray) row).getString(timeCol)).collect(Collectors.toList()))
                .fluentPut("fpreddetail", List.of(detail));
    }
}
