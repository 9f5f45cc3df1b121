/*
 * Holds five String fields: two card image paths, a name, an id number and a face photo path.
 */
package com.norlabex.weishuo.entity;

public class IdCardEntity {
    public String idCardFrontPath; //身份证正面照片路径
    public String idCardReversePath; //身份证反面照片路径
    public String realName; //真实姓名
    public String idNumber; //身份证号码
    public String facePath; // 照片路径

    /**
     * Starts every field as an empty string, so reads made before assignment never see null.
     */
    public IdCardEntity() {
        this.idCardFrontPath = "";
        this.idCardReversePath = "";
        this.realName = "";
        this.idNumber = "";
        this.facePath = "";
    }
}
