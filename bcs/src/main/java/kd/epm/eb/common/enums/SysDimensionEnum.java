/*
 * Preset dimension constants, each carrying its dimension code, here identical to the constant's
 * name.
 */
package kd.epm.eb.common.enums;

/**
 * 系统预置维度
 */
public enum SysDimensionEnum {
    BudgetPeriod("BudgetPeriod"),
    Account("Account");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
