/*
 * Loads every dimension and member of one model in the constructor with two queries sorted by seq,
 * then answers every lookup from in-memory maps without querying again. Dimensions are shared
 * across datasets by code, members are grouped per dimension code in seq order, and the range and
 * offset lookups narrow a dimension's members to one period type through BgPeriodHelper. Data
 * saved after construction is never seen.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.utils.period.BgPeriodHelper;

/**
 * 模型缓存：从维度表 eb_dimension（每个数据集的维度，按序号排列）与成员表 eb_member（按序号排列）读入
 */
public class ModelCache implements IModelCacheHelper {

    /**
     * One Dimension per code; when a code appears under several datasets, the first row read
     * supplies its name and nonenumber and later rows reuse that object.
     */
    private final Map<String, Dimension> dimensionMap = new HashMap<>();

    /**
     * Dataset id to its dimensions in seq order; a dimension used by two datasets is the same
     * object in both lists.
     */
    private final Map<Long, List<Dimension>> datasetDimensions = new HashMap<>();

    /**
     * Dimension code to all its members in seq order, view members included, so one code can
     * appear more than once with different view ids.
     */
    private final Map<String, List<Member>> memberMap = new HashMap<>();

    public ModelCache(Long modelId) {
        QFilter[] filters = {new QFilter("model", "=", modelId)};
        // Sorting by seq makes the add order below, and with it every list order, follow seq
        // rather than storage order.
        for (DynamicObject row : QueryServiceHelper.query("eb_dimension", "dataset,number,name,nonenumber", filters, "seq")) {
            Dimension dimension = dimensionMap.computeIfAbsent(row.getString("number"),
                    k -> new Dimension(k, row.getString("name"), row.getString("nonenumber")));
            datasetDimensions.computeIfAbsent(row.getLong("dataset"), k -> new ArrayList<>()).add(dimension);
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_member", "dimension,number,name,view", filters, "seq")) {
            // The null check comes first so a missing view stays null, which getMember and
            // getSameTypeMembers treat as outside any view.
            Long viewId = row.get("view") == null ? null : row.getLong("view");
            memberMap.computeIfAbsent(row.getString("dimension"), k -> new ArrayList<>())
                    .add(new Member(row.getString("number"), row.getString("name"), viewId));
        }
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // An unknown dataset gives an unmodifiable empty list; a known one returns the stored list
        // itself, so callers must not change it.
        return datasetDimensions.getOrDefault(datasetId, Collections.emptyList());
    }

    @Override
    public Map<String, Dimension> getDimensionMap(Long datasetId) {
        // Rebuilt on each call; LinkedHashMap keeps seq order, and if a code repeats the later
        // entry wins.
        return getDimensionList(datasetId).stream()
                .collect(Collectors.toMap(BaseCache::getNumber, d -> d, (o1, o2) -> o2, LinkedHashMap::new));
    }

    @Override
    public Dimension getDimension(String number) {
        return dimensionMap.get(number);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        // Linear scan; the view id must match exactly, null matching only members outside views;
        // null when nothing matches.
        return memberMap.getOrDefault(dimNumber, Collections.emptyList()).stream()
                .filter(m -> m.getNumber().equals(number) && Objects.equals(m.getViewId(), viewId))
                .findFirst().orElse(null);
    }

    @Override
    public List<Member> getMemberBetween(String dimNumber, String startNumber, String endNumber, boolean sameType) {
        // With sameType, both ends are looked up in the filtered list, so an end of another period
        // type throws.
        List<Member> members = sameType ? getSameTypeMembers(dimNumber, startNumber)
                : memberMap.getOrDefault(dimNumber, Collections.emptyList());
        // Copied so callers can change the result without touching the cache. An unknown code
        // throws from indexOf, and a start after the end makes subList throw. Example: M01 to M02
        // over M01, M02, M03 gives indices 0 and 1, so subList(0, 2).
        return new ArrayList<>(members.subList(indexOf(members, startNumber), indexOf(members, endNumber) + 1));
    }

    @Override
    public Member getMemberOffset(String dimNumber, String number, int offset) {
        List<Member> members = getSameTypeMembers(dimNumber, number);
        // Example: over M01, M02, M03, M01 is index 0 and offset 2 gives 2, so M03; offset 5 is
        // clamped to 2 and offset -1 to 0.
        int index = indexOf(members, number) + offset;
        return members.get(Math.max(0, Math.min(members.size() - 1, index)));
    }

    /**
     * 与该成员同类型（期间按年、半年、季、月区分）的成员，不属于视图
     */
    private List<Member> getSameTypeMembers(String dimNumber, String number) {
        // For a code that is not a budget period the type is null, and the filter then keeps other
        // non-period codes, because == matches null with null.
        BgPeriodHelper.PeriodType type = BgPeriodHelper.parse(number);
        return memberMap.getOrDefault(dimNumber, Collections.emptyList()).stream()
                .filter(m -> m.getViewId() == null && BgPeriodHelper.parse(m.getNumber()) == type)
                .collect(Collectors.toList());
    }

    /**
     * Position of the first member with that code; throws IllegalArgumentException carrying the
     * code when absent, which the range and offset lookups pass on.
     */
    private static int indexOf(List<Member> members, String number) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getNumber().equals(number)) {
                return i;
            }
        }
        throw new IllegalArgumentException(number);
    }
}
