/*
 * Request body with a model id and a business model id, both nullable Long; the service test fills
 * it from JSON through these setters.
 */
package kd.epm.eb.common.permission;

/**
 * 维度成员权限批量保存的请求
 */
public class DimPermBatchRequest {

	private Long modelId;

	private Long bizModelId;

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Long getBizModelId() {
		return bizModelId;
	}

	public void setBizModelId(Long bizModelId) {
		this.bizModelId = bizModelId;
	}
}
