/*
 * Callback that receives a message when the user's token is reported invalid.
 */
package com.norlabex.weishuo.inteface;

public interface UserTokenInvalidListener {

    /**
     * 监听用户token失效
     *
     * @param msg
     */
    void requestUserTokenInvalidListener(String msg);
}
