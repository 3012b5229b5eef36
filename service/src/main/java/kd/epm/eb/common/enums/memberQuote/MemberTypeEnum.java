package kd.epm.eb.common.enums.memberQuote;

/**
 * 成员类型（本库只引用类型，成员在产品其他模块）
 */
public enum MemberTypeEnum {
}
