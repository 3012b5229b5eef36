/*
 * Value key whose equality and hash come only from the wrapped list of codes, so keys built from
 * equal lists in the same order match.
 */
package kd.epm.eb.common.cache.impl;

import java.util.List;

/**
 * 单元格的键：按数据集维度顺序排列的成员编码
 */
public class MembersKey {

    private final List<String> members;

    public MembersKey(List<String> members) {
        // The list is held, not copied; changing it after the key is put in a hash map breaks
        // lookups.
        this.members = members;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MembersKey && members.equals(((MembersKey) o).members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    @Override
    public String toString() {
        return members.toString();
    }
}
