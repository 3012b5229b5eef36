package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台数据包替身：一行数据，字段名 → 值。
 */
public class DynamicObject extends HashMap<String, Object> {

    public DynamicObject() {
    }

    public DynamicObject(Map<String, Object> row) {
        super(row);
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }
}
