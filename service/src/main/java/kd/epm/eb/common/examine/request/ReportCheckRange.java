package kd.epm.eb.common.examine.request;

/**
 * 勾稽检查范围（本库只引用类型，成员在产品其他模块）
 */
public class ReportCheckRange {
}
