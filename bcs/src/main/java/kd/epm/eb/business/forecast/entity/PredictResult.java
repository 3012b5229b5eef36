/*
 * Read-only view of one eb_predictresult row in the shape PredictRecordService.create saves. Each
 * getter reads its column from the wrapped row on every call.
 */
package kd.epm.eb.business.forecast.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 预测结果（表 eb_predictresult）：预测记录下每个预测目标一行
 */
public class PredictResult {

    private final DynamicObject row;

    public PredictResult(DynamicObject row) {
        this.row = row;
    }

    public Long getId() {
        return row.getLong("id");
    }

    public Long getRecordId() {
        return row.getLong("recordid");
    }

    public Long getDimHash() {
        return row.getLong("dimhash");
    }

    public String getRequestId() {
        return row.getString("requestid");
    }

    public String getAccount() {
        return row.getString("account");
    }

    /**
     * Read as a long, narrowed to int, then boxed.
     */
    public Integer getPeriodType() {
        return (int) row.getLong("periodtype");
    }

    /**
     * 影响因素名称：{"A"+影响因素hashId: 名称}
     */
    public String getFactorName() {
        return row.getString("factorname");
    }

    /**
     * Returns the text true or false as stored, not a boolean.
     */
    public String getAutoWrite() {
        return row.getString("autowrite");
    }

    public String getDimView() {
        return row.getString("dimview");
    }

    /**
     * 目标单元格各维度成员，按维度顺序以逗号分隔
     */
    public String getMembers() {
        // Dimensions without a target member hold that dimension's none number, as create fills
        // them.
        return row.getString("members");
    }

    public String getDataUnit() {
        return row.getString("dataunit");
    }
}
