// Stand-in for the meis base kit's Result: the backend's reply envelope (retCode, message, data).
package com.meis.base.mei.entity;

public class Result<T> {
    public int retCode;
    public String message;
    public T data;

    public boolean isOk() {
        return retCode == 200;
    }

    public T getData() {
        return data;
    }
}
