/*
 * Declares storage and lookup of member quotes: saving MemberQuoteDao records, deleting by id,
 * finding which members of a model and view are quoted, filtering leaf members, reading template
 * quotes, and checking or clearing quotes for a business model. Query results are returned as sets
 * or nested maps of Long ids.
 */
package kd.epm.eb.service.memberQuote;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public interface MemberQuoteService {

    void save(List<MemberQuoteDao> quotes);

    /**
     * Deletes the given ids with a limit argument and reports the outcome as a boolean.
     */
    boolean delete(int limit, Collection<Long> ids);

    Set<Long> queryQuote(@NotNull Long modelId,
                         @NotNull Long viewId,
                         @NotNull Set<Long> memberIds,
                         int memberType);

    /**
     * Same query as above with an extra array of dynamic values.
     */
    Set<Long> queryQuote(@NotNull Long modelId,
                         @NotNull Long viewId,
                         @NotNull Set<Long> memberIds,
                         @NotNull Object[] dynamicList,
                         int memberType);

    Set<Long> queryDataQuote(@NotNull Long modelId,
                             @NotNull Long viewId,
                             Long appId,
                             @NotNull Set<Long> memberIds);

    Set<Long> filterQuote(@NotNull Long modelId,
                          @NotNull Long viewId,
                          @NotNull Set<Long> leafMemberIds,
                          Map<Long, Long> leafIdMemberIdMap,
                          @NotNull List<Map<Long, Long>> leafId2DynamicId);

    /**
     * Has the same parameter list as filterQuote, so the two can be swapped at a call site without
     * changing arguments.
     */
    Set<Long> filterQuoteNew(@NotNull Long modelId,
                             @NotNull Long viewId,
                             @NotNull Set<Long> leafMemberIds,
                             Map<Long, Long> leafIdMemberIdMap,
                             @NotNull List<Map<Long, Long>> leafId2DynamicId);


    Map<Long, Map<String, Set<Long>>> queryQuote(@NotNull Long modelId);

    Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(@NotNull Set<Long> templateIds);

    Pair<Boolean, String> checkQuoteResult(@NotNull Long modelId,
                                           @NotNull Long bizModelId,
                                           @NotNull long memberId,
                                           MemberTypeEnum memberType,
                                           Map<String, Object> params);

    /**
     * relatedItemId is varargs, so it may be passed with no values or as an array.
     */
    void clearQuote(@NotNull Long modelId, @NotNull Long bizModelId, Long... relatedItemId);

}
