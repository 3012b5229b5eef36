/*
 * Holds everything one forecast target produces: sample, fitted and forecast series with their
 * times, the confidence band, error scores and correlations. It also carries what a write-back
 * needs. WriteService reads members, dataUnit, predIndexNumberList and predDataList, pairing the
 * last two by index to form one cell per forecast period. Several fields here have setters but no
 * getters.
 */
package kd.epm.eb.business.forecast.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 一个预测目标的预测结果
 */
public class PredModel {

    /**
     * 样本时间
     */
    private List<Long> sampleIndexList;

    /**
     * 样本值（空缺已补齐）
     */
    private List<Double> sampleDataList;

    /**
     * 预测时间
     */
    private List<Long> predIndexList;

    /**
     * 预测期间编码
     */
    private List<String> predIndexNumberList;

    /**
     * 预测值
     */
    private List<Double> predDataList;

    /**
     * 拟合时间
     */
    private List<Long> fitIndexList;

    /**
     * 拟合值
     */
    private List<Double> fitDataList;

    /**
     * 波动范围下限
     */
    private List<Double> confidenceMinList;

    /**
     * 波动范围上限
     */
    private List<Double> confidenceMaxList;

    /**
     * The error scores are held as strings, not numbers.
     */
    private String mae;

    private String mse;

    private String rmse;

    private String r2;

    /**
     * 相关性
     */
    private List<JSONObject> corrList;

    private int periodType;

    /**
     * Dimension number to view id.
     */
    private Map<String, Long> dimViewMap;

    /**
     * 目标单元格各维度成员，按维度顺序
     */
    private List<String> members;

    /**
     * WriteService multiplies each forecast value by this unit, reading blank as 1.
     */
    private String dataUnit;

    public List<Long> getSampleIndexList() {
        return sampleIndexList;
    }

    public void setSampleIndexList(List<Long> sampleIndexList) {
        this.sampleIndexList = sampleIndexList;
    }

    public void setSampleDataList(List<Double> sampleDataList) {
        this.sampleDataList = sampleDataList;
    }

    public List<Long> getPredIndexList() {
        return predIndexList;
    }

    public void setPredIndexList(List<Long> predIndexList) {
        this.predIndexList = predIndexList;
    }

    public List<String> getPredIndexNumberList() {
        return predIndexNumberList;
    }

    public void setPredIndexNumberList(List<String> predIndexNumberList) {
        this.predIndexNumberList = predIndexNumberList;
    }

    /**
     * Aligned by index with predIndexNumberList, so element i is written into period i.
     */
    public List<Double> getPredDataList() {
        return predDataList;
    }

    public void setPredDataList(List<Double> predDataList) {
        this.predDataList = predDataList;
    }

    public void setFitIndexList(List<Long> fitIndexList) {
        this.fitIndexList = fitIndexList;
    }

    public void setFitDataList(List<Double> fitDataList) {
        this.fitDataList = fitDataList;
    }

    public void setConfidenceMinList(List<Double> confidenceMinList) {
        this.confidenceMinList = confidenceMinList;
    }

    public void setConfidenceMaxList(List<Double> confidenceMaxList) {
        this.confidenceMaxList = confidenceMaxList;
    }

    public void setMae(String mae) {
        this.mae = mae;
    }

    public void setMse(String mse) {
        this.mse = mse;
    }

    public void setRmse(String rmse) {
        this.rmse = rmse;
    }

    public void setR2(String r2) {
        this.r2 = r2;
    }

    public void setCorrList(List<JSONObject> corrList) {
        this.corrList = corrList;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setDimViewMap(Map<String, Long> dimViewMap) {
        this.dimViewMap = dimViewMap;
    }

    /**
     * WriteService copies this list before replacing its period member, so the list stored here is
     * left unchanged.
     */
    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }
}
