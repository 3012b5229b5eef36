package kd.epm.eb.common.dao.memberQuote;

/**
 * 成员引用记录（本库只引用类型，成员在产品其他模块）
 */
public class MemberQuoteDao {
}
