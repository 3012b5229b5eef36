package kd.epm.eb.business.examinev2.domain;

/**
 * 勾稽检查项（本库只引用类型，成员在产品其他模块）
 */
public class ExamineBo {
}
