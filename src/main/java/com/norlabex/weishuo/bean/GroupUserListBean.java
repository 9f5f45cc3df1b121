/*
 * Describes one group member by nickname, avatar path, id, phone, remark and mute flag, and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor use
 * the same field order, and CREATOR links them when the platform rebuilds the object.
 */
package com.norlabex.weishuo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUserListBean implements Parcelable {

    private String nickName;
    private String headPath;
    private String userId;
    private String telephone;
    private String remarkName;
    private boolean mute;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * The userName accessors read and write the nickName field; there is no separate userName
     * field.
     */
    public String getUserName() {
        return nickName;
    }

    public void setUserName(String userName) {
        this.nickName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * A null remark comes back as "" so callers can show or compare it without a null check. The
     * parcel still writes the raw field, which may be null.
     */
    public String getRemarkName() {
        return remarkName == null ? "" : remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeString(this.headPath);
        dest.writeString(this.userId);
        dest.writeString(this.telephone);
        dest.writeString(this.remarkName);
        // The boolean is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
    }

    public GroupUserListBean() {
    }

    protected GroupUserListBean(Parcel in) {
        this.nickName = in.readString();
        this.headPath = in.readString();
        this.userId = in.readString();
        this.telephone = in.readString();
        this.remarkName = in.readString();
        // Any nonzero byte reads as true, so the 1 written above becomes true again.
        this.mute = in.readByte() != 0;
    }

    /**
     * The platform looks up this static field to rebuild objects. createFromParcel hands off to
     * the protected constructor, and newArray sizes the typed arrays.
     */
    public static final Parcelable.Creator<GroupUserListBean> CREATOR = new Parcelable.Creator<GroupUserListBean>() {
        @Override
        public GroupUserListBean createFromParcel(Parcel source) {
            return new GroupUserListBean(source);
        }

        @Override
        public GroupUserListBean[] newArray(int size) {
            return new GroupUserListBean[size];
        }
    };
}
