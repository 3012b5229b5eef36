/*
 * Holds the forecast status names, which PredictRecordService stores as text through
 * Status.name().
 */
package kd.epm.eb.business.forecast;

public class ForecastConstants {

    /**
     * 预测记录、预测结果的状态
     */
    public enum Status {
        /**
         * 预测中
         */
        DOING,
        /**
         * 已提交AI预测服务，等待结果
         */
        PREDICT,
        SUCCESS,
        FAIL
    }
}
