/*
 * Declares the open API for members: querying, adding, updating, deleting, moving and renaming
 * them, plus querying by dataset. Every operation takes a parameter map and returns maps.
 */
package kd.epm.eb.service.openapi.member;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface MemberService {

    List<Map<String, Object>> query(@NotNull Map<String, Object> params);

    Map<String, Object> addNew(@NotNull Map<String, Object> params);

    Map<String, Object> update(@NotNull Map<String, Object> params);

    Map<String, Object> delete(@NotNull Map<String, Object> params);

    Map<String, Object> move(@NotNull Map<String, Object> params);

    Map<String, Object> updateName(@NotNull Map<String, Object> params);

    List<Map<String, Object>> queryByDataset(@NotNull Map<String, Object> params);

    Map<String, Object> batchQueryByDataset(Map<String, Object> params);
}
