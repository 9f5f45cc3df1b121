/*
 * Holder for one record whose amount, fee and times are kept as Strings. It also carries a
 * messagesList of TypeListEntity type and message pairs, and has no logic.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class HelperEntity {
    public String accountType;// 币种
    public String amount;
    public String serviceFee;

    public String associateId;//#关联用户ID
    public String backReason;//#审核退回原因
    public String completeTime;//#审核完成时间
    public String createTime;//#申请时间
    public String messageText;
    public String messageType;
    public String type;
    public String userId;//#用户ID

    public List<TypeListEntity> messagesList;
}
