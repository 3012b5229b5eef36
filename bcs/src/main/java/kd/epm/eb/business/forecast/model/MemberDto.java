/*
 * Bean carrying one member's number, used for the start and end periods in PredParam.
 */
package kd.epm.eb.business.forecast.model;

/**
 * 成员
 */
public class MemberDto {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
