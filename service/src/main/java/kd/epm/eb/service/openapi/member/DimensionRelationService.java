/*
 * Declares the open API for dimension relations: querying relations as maps, querying member
 * strings, writing members, and deleting relations.
 */
package kd.epm.eb.service.openapi.member;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface DimensionRelationService {

    List<Map<String, Object>> queryRelation(@NotNull Map<String, Object> params);

    Set<String> queryMember(@NotNull Map<String, Object> params);

    String writeMember(@NotNull Map<String, Object> params);

    /**
     * Returns an int instead of a status map, unlike writeMember.
     */
    int deleteMemberRelation(@NotNull Map<String, Object> params);
}
