/*
 * Describes a storage volume and makes it Parcelable. writeToParcel writes ten fields in a fixed
 * order, and the private Parcel constructor reads them back in that same order with matching
 * string or int reads. Adding, removing or reordering a field means changing both methods
 * together, or values land in the wrong fields.
 */
package com.dalrotor.removal.for_.android.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCard implements Parcelable {

    public String name;
    public String path;
    public String state;
    public String type;
    public int id;
    public String uuid;
    public String label;
    public String mountPoint;
    public int freeSpaceRate;
    public int totalSpaceRate;

    public SDCard() {
    }

    public static final Parcelable.Creator<SDCard> CREATOR = new Parcelable.Creator<SDCard>() {
        @Override
        public SDCard createFromParcel(Parcel source) {
            return new SDCard(source);
        }

        @Override
        public SDCard[] newArray(int size) {
            return new SDCard[size];
        }
    };

    /**
     * Seven strings and three ints, the ints being id, freeSpaceRate and totalSpaceRate. A null
     * string written by writeString comes back as null.
     */
    private SDCard(Parcel in) {
        name = in.readString();
        path = in.readString();
        state = in.readString();
        type = in.readString();
        id = in.readInt();
        uuid = in.readString();
        label = in.readString();
        mountPoint = in.readString();
        freeSpaceRate = in.readInt();
        totalSpaceRate = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(state);
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(label);
        dest.writeString(mountPoint);
        dest.writeInt(freeSpaceRate);
        dest.writeInt(totalSpaceRate);

    }
}
