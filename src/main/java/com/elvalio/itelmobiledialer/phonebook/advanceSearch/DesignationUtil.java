/*
 * Holds a kind code, a boolean flag array, an enabled switch, priority and position, plus string
 * items and an attribute map. The parcel form carries only kind, flags, enabled, priority and
 * position; items and attributes are created only by the no-argument constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class DesignationUtil implements Parcelable {
    public final Object lock = new Object();
    public int kind;
    public boolean[] flags;
    public ArrayList<String> items;
    public HashMap<String, Object> attributes;
    public boolean enabled = false;
    public int priority = 0;
    public int position = 0;

    public DesignationUtil() {
        kind = 0;
        items = new ArrayList<>();
        attributes = new HashMap<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, boolean array, byte, int, int.
     * Changing one side alone shifts every later read.
     */
    protected DesignationUtil(Parcel in) {
        kind = in.readInt();
        flags = in.createBooleanArray();
        // enabled travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        position = in.readInt();
    }

    public static final Creator<DesignationUtil> CREATOR = new DesignationUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        // this.flags is needed because the parameter named flags hides the boolean array field.
        dest.writeBooleanArray(this.flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(position);
    }
}
