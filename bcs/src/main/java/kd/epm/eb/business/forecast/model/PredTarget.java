/*
 * Mutable holder for one forecast target, read and written only through plain getters and setters
 * with no checks or conversion. The member fields hold JSON as text, so a null, empty or malformed
 * value is stored exactly as given.
 */
package kd.epm.eb.business.forecast.model;

/**
 * 预测目标：number 目标单元格各维度成员，sampleNumber 取样本的各维度成员（均为JSON）
 */
public class PredTarget {

    private String hashId;

    private String name;

    /**
     * Raw JSON text: key order and spacing are not normalized, so the same member set can arrive
     * as different strings.
     */
    private String number;

    private String sampleNumber;

    private String dimView;

    private String unPeriodNumber;

    private String dataUnit;

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSampleNumber() {
        return sampleNumber;
    }

    public void setSampleNumber(String sampleNumber) {
        this.sampleNumber = sampleNumber;
    }

    public String getDimView() {
        return dimView;
    }

    public void setDimView(String dimView) {
        this.dimView = dimView;
    }

    public String getUnPeriodNumber() {
        return unPeriodNumber;
    }

    public void setUnPeriodNumber(String unPeriodNumber) {
        this.unPeriodNumber = unPeriodNumber;
    }

    public String getDataUnit() {
        return dataUnit;
    }

    public void setDataUnit(String dataUnit) {
        this.dataUnit = dataUnit;
    }
}
