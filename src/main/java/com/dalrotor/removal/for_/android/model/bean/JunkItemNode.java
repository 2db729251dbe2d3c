/*
 * A Parcelable holder for a list of JunkItem objects, so the list can travel in an Intent or
 * Bundle. writeToParcel uses writeList, and the Parcel constructor reads the list back with
 * readArrayList and JunkItem's class loader.
 */
package com.dalrotor.removal.for_.android.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JunkItemNode implements Parcelable {
    private List<JunkItem> junkItems = new ArrayList<JunkItem>();
    public JunkItemNode() {
    }

    public static final Parcelable.Creator<JunkItemNode> CREATOR = new Parcelable.Creator<JunkItemNode>() {
        @Override
        public JunkItemNode createFromParcel(Parcel source) {
            return new JunkItemNode(source);
        }

        @Override
        public JunkItemNode[] newArray(int size) {
            return new JunkItemNode[size];
        }
    };


    public JunkItemNode(Parcel in) {
        // Replaces the empty list created at the field with the list read back from the parcel.
        junkItems = in.readArrayList(JunkItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(junkItems);
    }



}
