/*
 * Declares member permission querying, deletion and record querying, each taking a parameter map
 * and returning an ApiResult.
 */
package kd.epm.eb.service.member;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface MemberPermService {

	ApiResult queryMemberPerm(Map<String, Object> params);

	ApiResult deleteMemberPerm(Map<String, Object> params);

	ApiResult queryMemberPermRecord(Map<String, Object> params);
}
