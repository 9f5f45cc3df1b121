/*
 * Carries a single forbidden flag, which is false until set to true.
 */
package com.norlabex.weishuo.bean;

public class ForbitBean {

    private boolean forbin = false;

    public boolean isForbin() {
        return forbin;
    }

    public void setForbin(boolean forbin) {
        this.forbin = forbin;
    }
}
