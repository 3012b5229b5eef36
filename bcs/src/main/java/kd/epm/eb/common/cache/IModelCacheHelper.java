/*
 * Read-only lookups by code over one model's dimensions and members: a dataset's dimensions as a
 * list or map, single dimension and member lookups, and period ranges and offsets that stay within
 * one member type.
 */
package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

/**
 * 模型缓存：维度与成员
 */
public interface IModelCacheHelper {

    /**
     * 数据集的维度，按序号排序
     */
    List<Dimension> getDimensionList(Long datasetId);

    /**
     * Same dimensions as getDimensionList, keyed by code.
     */
    Map<String, Dimension> getDimensionMap(Long datasetId);

    Dimension getDimension(String number);

    /**
     * @param viewId 视图id，为null时取不属于视图的成员
     */
    Member getMember(String dimNumber, Long viewId, String number);

    /**
     * 起止成员之间（含起止）的成员，按序号排序
     *
     * @param sameType 只取与起始成员同类型的成员（如同为月的期间）
     */
    List<Member> getMemberBetween(String dimNumber, String startNumber, String endNumber, boolean sameType);

    /**
     * 同类型成员中按序号偏移offset个的成员，越过首末时取首末成员
     */
    Member getMemberOffset(String dimNumber, String number, int offset);
}
