/*
 * An empty request type with no fields, for calls that send no parameters.
 */
package com.norlabex.weishuo.bean.request;

public class EmptyRequest {
}
