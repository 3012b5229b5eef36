/*
 * Dimension with code, name and one extra member code, all fixed at construction; ModelCache fills
 * the extra code from the nonenumber column.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 维度
 */
public class Dimension extends BaseCache {

    /**
     * 占位成员编码
     */
    private final String noneNumber;

    public Dimension(String number, String name, String noneNumber) {
        super(number, name);
        this.noneNumber = noneNumber;
    }

    public String getNoneNumber() {
        return noneNumber;
    }
}
