/*
 * Group creation reply; the new group id is read through getData().getGroupId().
 */
package com.norlabex.weishuo.bean.response;

/**
 * 创建群组返回
 */
public class CreatGroupResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String groupId;

        public String getGroupId() {
            return groupId;
        }
    }
}
