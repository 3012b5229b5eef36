/*
 * Read-only view of one eb_predictrecord row: the wrapped row is kept, and each getter reads its
 * column from it on every call.
 */
package kd.epm.eb.business.forecast.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 预测记录（表 eb_predictrecord）
 */
public class PredictRecord {

    private final DynamicObject row;

    public PredictRecord(DynamicObject row) {
        this.row = row;
    }

    public Long getModel() {
        return row.getLong("model");
    }

    public Long getDataset() {
        return row.getLong("dataset");
    }

    public Long getCanvasId() {
        return row.getLong("canvas");
    }

    public Long getSandboxId() {
        return row.getLong("sandbox");
    }
}
