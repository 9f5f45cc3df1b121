/*
 * Holds a set of object-storage access values: endpoint, bucket name, key prefix, callback, access
 * key id and secret, security token and expiration. Each is an unparsed string with a plain getter
 * and setter, so any check on format or on whether the values have expired must happen elsewhere.
 */
package com.norlabex.weishuo.bean;

public class OssKeyBean {

    /**
     * The field and parameter names start with a capital letter, unlike the other beans. Renaming
     * them could change how they map to external keys.
     */
    private String Prefix;
    private String EndPoint;
    private String AccessKeyId;
    /**
     * Kept as raw text; nothing here compares it with the current time.
     */
    private String Expiration;
    private String Callback;
    private String AccessKeySecret;
    private String SecurityToken;
    private String BucketName;


    public String getEndPoint() {
        return EndPoint;
    }

    public void setEndPoint(String EndPoint) {
        this.EndPoint = EndPoint;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String AccessKeyId) {
        this.AccessKeyId = AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String AccessKeySecret) {
        this.AccessKeySecret = AccessKeySecret;
    }

    public String getCallback() {
        return Callback;
    }

    public void setCallback(String Callback) {
        this.Callback = Callback;
    }

    public String getPrefix() {
        return Prefix;
    }

    public void setPrefix(String Prefix) {
        this.Prefix = Prefix;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String Expiration) {
        this.Expiration = Expiration;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String SecurityToken) {
        this.SecurityToken = SecurityToken;
    }

    public String getBucketName() {
        return BucketName;
    }

    public void setBucketName(String BucketName) {
        this.BucketName = BucketName;
    }
}
