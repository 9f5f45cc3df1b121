/*
 * Pairs a contact name with a phone number and can be passed between Android components as a
 * Parcelable. The parcel writes and reads name first and telephone second.
 */
package com.norlabex.weishuo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneDtoBean implements Parcelable {

    private String name;
    private String telephone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The telPhone accessors use a different spelling from the underlying telephone field.
     */
    public String getTelPhone() {
        return telephone;
    }

    public void setTelPhone(String telPhone) {
        this.telephone = telPhone;
    }

    public PhoneDtoBean() {

    }

    /**
     * Sets both fields at once; the no-argument constructor leaves both null.
     */
    public PhoneDtoBean(String name, String telPhone) {
        this.name = name;
        this.telephone = telPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected Parcel constructor reads back in this same name-then-telephone order, so
        // the two lists must change together.
        dest.writeString(this.name);
        dest.writeString(this.telephone);
    }

    protected PhoneDtoBean(Parcel in) {
        this.name = in.readString();
        this.telephone = in.readString();
    }

    public static final Parcelable.Creator<PhoneDtoBean> CREATOR = new Parcelable.Creator<PhoneDtoBean>() {
        @Override
        public PhoneDtoBean createFromParcel(Parcel source) {
            return new PhoneDtoBean(source);
        }

        @Override
        public PhoneDtoBean[] newArray(int size) {
            return new PhoneDtoBean[size];
        }
    };
}
