/*
 * Declares a lookup of control records from a parameter map, a master id and a view id, returning
 * a String, with an overload that adds pageIndex and pageSize.
 */
package kd.epm.eb.service;

import java.util.Map;

public interface QueryControlRecordService {

	String queryBgControlRecord(Map<String, Object> params, Long masterId, Long viewId);

	String queryBgControlRecord(Map<String, Object> params, Long masterId, Long viewId, Integer pageIndex, Integer pageSize);
}
