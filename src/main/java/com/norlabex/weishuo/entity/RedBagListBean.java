/*
 * Summary counts kept as Strings, plus two pages, detailPage and sendRedPackDetails, each wrapping
 * a list of RedBagBean.
 */
package com.norlabex.weishuo.entity;

import java.util.List;

public class RedBagListBean {

    public String allMoney;
    public RedBagDetailPage detailPage;
    public String isBestCount;
    public String receiveCount;
    public String sendPackNum;
    public RedBagDetailPage sendRedPackDetails;

    public class RedBagDetailPage {
        public List<RedBagBean> records;
    }
}
