/*
 * Bean carrying the request for a forecast run. It holds start and end periods with a period
 * count, seasonal and holiday switches, the unFill and useModel values, whether to write results
 * back, a request type, and the targets and factors to forecast. Every field is read and written
 * through plain accessors, with no checks here.
 */
package kd.epm.eb.business.forecast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 预测参数
 */
public class PredParam {

    /**
     * Only the member number is carried, through MemberDto.
     */
    private MemberDto bpStart;

    private MemberDto bpEnd;

    private int bpNum;

    private boolean seasonal;

    private boolean holiday;

    private String unFill;

    private String useModel;

    private boolean autoWrite;

    private String reqType;

    /**
     * No default, so getTargets returns null until setTargets is called.
     */
    private List<PredTarget> targets;

    /**
     * Starts empty, so getFactors returns null only after setFactors(null).
     */
    private List<PredFactor> factors = new ArrayList<>();

    public MemberDto getBpStart() {
        return bpStart;
    }

    public void setBpStart(MemberDto bpStart) {
        this.bpStart = bpStart;
    }

    public MemberDto getBpEnd() {
        return bpEnd;
    }

    public void setBpEnd(MemberDto bpEnd) {
        this.bpEnd = bpEnd;
    }

    public int getBpNum() {
        return bpNum;
    }

    public void setBpNum(int bpNum) {
        this.bpNum = bpNum;
    }

    public boolean getSeasonal() {
        return seasonal;
    }

    public void setSeasonal(boolean seasonal) {
        this.seasonal = seasonal;
    }

    public boolean getHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public String getUnFill() {
        return unFill;
    }

    public void setUnFill(String unFill) {
        this.unFill = unFill;
    }

    public String getUseModel() {
        return useModel;
    }

    public void setUseModel(String useModel) {
        this.useModel = useModel;
    }

    public boolean getAutoWrite() {
        return autoWrite;
    }

    public void setAutoWrite(boolean autoWrite) {
        this.autoWrite = autoWrite;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public List<PredTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<PredTarget> targets) {
        this.targets = targets;
    }

    /**
     * Returns the live list, so adding to it changes this PredParam.
     */
    public List<PredFactor> getFactors() {
        return factors;
    }

    public void setFactors(List<PredFactor> factors) {
        this.factors = factors;
    }
}
