/*
 * Holds a request id, an int code and a verification score kept as a String.
 */
package com.norlabex.weishuo.entity;

public class FaceEntity {

    public String request_id;
    public int code;
    public String verification_score;
}
