/*
 * Immutable wrapper around one cell value of any type, possibly null.
 */
package kd.epm.eb.common.olapdao;

/**
 * 多维数据库的单元格值
 */
public class BGCell {

    private final Object value;

    public BGCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
