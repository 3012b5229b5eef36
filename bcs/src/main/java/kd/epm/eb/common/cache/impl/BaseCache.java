/*
 * Immutable pair of code and name shared by dimensions and members, both fixed in the constructor;
 * nulls are kept as passed.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 模型缓存对象：编码与名称
 */
public class BaseCache {

    private final String number;

    private final String name;

    public BaseCache(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
