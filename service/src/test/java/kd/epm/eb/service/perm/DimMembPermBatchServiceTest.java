/*
 * Tests the batchSaveDataPermForJson flow inherited from DimMembPermBatchService through a
 * recording implementation of its four steps, checking the returned JSON and which of initCache
 * and save ran, in what order.
 */
package kd.epm.eb.service.perm;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;

import org.junit.Test;

public class DimMembPermBatchServiceTest {

    /**
     * 记下调用的实现：parseObj 读JSON，baseParamsCheck 要求有模型id
     */
    private static class RecordingService implements DimMembPermBatchService {
        /**
         * Only initCache and save are recorded, so an empty list means neither ran.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public DimPermBatchRequest parseObj(String json) {
            // Text not starting with { gives null without reaching fastjson, which the flow turns
            // into the parseObjectError answer.
            return json.startsWith("{") ? JSON.parseObject(json, DimPermBatchRequest.class) : null;
        }

        @Override
        public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse response) {
            // Only modelId is required; bizModelId may be null, and the response is left
            // untouched.
            return request.getModelId() != null;
        }

        @Override
        public void initCache(Long model, Long biz) {
            // Records both ids as passed, so the test sees modelId first and bizModelId second.
            calls.add("initCache " + model + " " + biz);
        }

        @Override
        public DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse response) {
            calls.add("save");
            // Returns the response unchanged, so its serialized form stays "{}".
            return response;
        }
    }

    @Test
    public void unreadableTextGivesParseError() {
        RecordingService service = new RecordingService();
        // A parse failure fills the error list and sets successSave false before any cache or save
        // step.
        assertEquals("{\"baseErrorMsg\":[\"parseObjectError\"],\"successSave\":false}",
                service.batchSaveDataPermForJson("not json"));
        assertEquals(0, service.calls.size());
    }

    @Test
    public void checkedRequestInitsCacheAndSaves() {
        RecordingService service = new RecordingService();
        // Both ids present: the check passes, initCache runs before save, and the untouched
        // response serializes to "{}".
        assertEquals("{}", service.batchSaveDataPermForJson("{\"modelId\":1,\"bizModelId\":2}"));
        assertEquals(List.of("initCache 1 2", "save"), service.calls);
    }

    @Test
    public void failedCheckReturnsEmptyResponseWithoutSaving() {
        RecordingService service = new RecordingService();
        // Without modelId the check fails and the answer is the same "{}" as a success, so only
        // the empty call list tells them apart.
        assertEquals("{}", service.batchSaveDataPermForJson("{\"bizModelId\":2}"));
        assertEquals(0, service.calls.size());
    }
}
