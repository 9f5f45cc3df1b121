// Stand-in for the Hyphenate IM SDK's HyphenateException: a failed SDK call, with the SDK's error code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int code;

    public HyphenateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getErrorCode() { return code; }
}
