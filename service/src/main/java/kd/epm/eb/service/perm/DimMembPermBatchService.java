/*
 * Turns a JSON string or a request object into a batch save of dimension member data permissions.
 * batchSaveDataPermForJson parses the string through parseObj, then batchSaveDataPerm runs
 * baseParamsCheck, initCache and finally doBatchSaveDataPerm, the only method without a default
 * body.
 */
package kd.epm.eb.service.perm;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;

public interface DimMembPermBatchService {

	default String batchSaveDataPermForJson(String data ) {

		final DimPermBatchRequest request = parseObj(data);

		// A null request yields JSON with successSave false and a baseErrorMsg set holding
		// parseObjectError.
		if (null == request) {

			Map<String, Object> errorMap = new HashMap<>(4);

			final Set<String> baseErrorMsg = (Set<String>) errorMap.computeIfAbsent("baseErrorMsg",v->new HashSet<>(1));

			baseErrorMsg.add("parseObjectError");
			errorMap.put("successSave",false);

			return JSONObject.toJSONString(errorMap);

		}else  {

			return JSONObject.toJSONString(batchSaveDataPerm(request));
		}

	}

	default DimPermBatchResponse batchSaveDataPerm(DimPermBatchRequest request) {

		final  DimPermBatchResponse dimPermBatchResponse = new DimPermBatchResponse();

		// When the check returns false, initCache and the save are skipped and the response is
		// returned as the check left it.
		if (baseParamsCheck(request , dimPermBatchResponse)) {

			this.initCache(request.getModelId(),request.getBizModelId());

			return doBatchSaveDataPerm(request,dimPermBatchResponse);
		}

		return dimPermBatchResponse ;
	}

	DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request , DimPermBatchResponse response);

	default DimPermBatchRequest parseObj(String json) {

		return null;
	}


	default boolean baseParamsCheck(DimPermBatchRequest request,DimPermBatchResponse dimPermBatchResponse) {

		return true;
	}

	default void initCache(Long model, Long biz){

	}

}
