/*
 * Holds a kind code, boolean flags, an enabled switch, priority and position, plus string items
 * and an attribute map. A parcel carries the first five values in a fixed order; items and
 * attributes exist only on objects built with the no-argument constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class MinistryUtil implements Parcelable {
    public final Object lock = new Object();
    public int kind;
    public boolean[] flags;
    public ArrayList<String> items;
    public HashMap<String, Object> attributes;
    public boolean enabled = false;
    public int priority = 0;
    public int position = 0;

    public MinistryUtil() {
        kind = 0;
        items = new ArrayList<>();
        attributes = new HashMap<>();
    }

    /**
     * Reads int, boolean array, byte, int, int, the same sequence writeToParcel writes; reordering
     * either side alone misaligns all later fields.
     */
    protected MinistryUtil(Parcel in) {
        kind = in.readInt();
        flags = in.createBooleanArray();
        // enabled is stored as a single byte where 1 means true and 0 false; any nonzero byte
        // reads as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        position = in.readInt();
    }

    public static final Creator<MinistryUtil> CREATOR = new MinistryUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        // this.flags names the boolean array field, which the int parameter called flags would
        // otherwise hide.
        dest.writeBooleanArray(this.flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(position);
    }
}
