/*
 * Parcelable list of contacts, each entry holding a phone number and a username, with getters
 * only. ImportMailResponse and DataBean each write their fields in a fixed order and read them
 * back in the same order in their Parcel constructor, called through CREATOR. Any change to a
 * writeToParcel must be made to the matching constructor too, or values end up in the wrong
 * fields. Instances are created only through CREATOR, from a parcel.
 */
package com.norlabex.weishuo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传通讯录返回：可邀请的联系人，作为 Intent 参数传给 PickContactCheckboxActivity
 */
public class ImportMailResponse implements Parcelable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String telephone;
        private String userName;

        public String getTelephone() {
            return telephone;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Reads telephone, then userName, the order writeToParcel writes them; swapping one side
         * would swap the two values.
         */
        protected DataBean(Parcel in) {
            telephone = in.readString();
            userName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(telephone);
            dest.writeString(userName);
        }

        @Override
        public int describeContents() {
            // Zero, because the parcel carries only strings and no file descriptors.
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }

    protected ImportMailResponse(Parcel in) {
        // Each element is rebuilt through DataBean.CREATOR, in the order writeTypedList wrote
        // them.
        data = in.createTypedArrayList(DataBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 列表为空时写入空列表，读出后 getData() 不为 null
        dest.writeTypedList(data == null ? new ArrayList<DataBean>() : data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImportMailResponse> CREATOR = new Creator<ImportMailResponse>() {
        @Override
        public ImportMailResponse createFromParcel(Parcel in) {
            return new ImportMailResponse(in);
        }

        @Override
        public ImportMailResponse[] newArray(int size) {
            return new ImportMailResponse[size];
        }
    };
}
