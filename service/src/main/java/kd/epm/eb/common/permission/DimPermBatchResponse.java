package kd.epm.eb.common.permission;

/**
 * 维度成员权限批量保存的结果
 */
public class DimPermBatchResponse {
}
