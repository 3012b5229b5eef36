package kd.bos.orm.query;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * 平台查询条件替身：支持 "=" 与 "in"，按值的文本比较（数据文件里的整数与 Long 视为相同）。
 */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(Map<String, Object> row) {
        String actual = String.valueOf(row.get(property));
        if ("in".equals(compare)) {
            return ((Collection<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(actual));
        }
        if ("=".equals(compare)) {
            return Objects.equals(String.valueOf(value), actual);
        }
        throw new UnsupportedOperationException(compare);
    }
}
