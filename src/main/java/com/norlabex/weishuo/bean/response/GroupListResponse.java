/*
 * Group list with a name and a head image path for each group; data is a public field, while the
 * entries are read through getters.
 */
package com.norlabex.weishuo.bean.response;

import java.util.List;

/**
 * 群组列表
 */
public class GroupListResponse {
    public List<DataBean> data;

    public static class DataBean {
        private String groupName;
        private String groupHeadPath;

        public String getGroupName() {
            return groupName;
        }

        public String getGroupHeadPath() {
            return groupHeadPath;
        }
    }
}
