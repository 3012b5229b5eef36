package kd.epm.eb.common.examine.domain.report;

/**
 * 勾稽检查报告（本库只引用类型，成员在产品其他模块）
 */
public class ExamineCheckReport {
}
