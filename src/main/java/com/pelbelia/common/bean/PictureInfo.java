/*
 * Holds a list of strings that fastjson maps to the JSON key "list" and that Android can pass
 * between components as a Parcelable. writeToParcel and CREATOR must handle the same single field
 * in the same order.
 */
package com.pelbelia.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PictureInfo implements Parcelable {
    private List<String> list;

    @JSONField(name = "list")
    public List<String> getList() {
        return list;
    }

    @JSONField(name = "list")
    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // Parcel stores a null list as a marker, and createStringArrayList then gives back null,
        // so null survives the round trip.
        p.writeStringList(list);
    }

    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel p) {
            PictureInfo info = new PictureInfo();
            info.list = p.createStringArrayList();
            return info;
        }

        @Override
        public PictureInfo[] newArray(int length) {
            return new PictureInfo[length];
        }
    };

}
