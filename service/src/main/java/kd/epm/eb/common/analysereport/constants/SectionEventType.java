package kd.epm.eb.common.analysereport.constants;

/**
 * 分析报告章节事件类型（本库只引用类型，成员在产品其他模块）
 */
public enum SectionEventType {
}
