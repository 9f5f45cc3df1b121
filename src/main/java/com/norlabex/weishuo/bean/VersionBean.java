/*
 * Holds a version check result: whether a newer version exists, whether it is forced, and a
 * download address.
 */
package com.norlabex.weishuo.bean;

public class VersionBean {

    public boolean newVersion;
    public boolean force;
    public String downloadAddress;
}
