/*
 * Holds a kind code, boolean flags, an enabled switch, priority and position, plus string items
 * and an attribute map. Only kind, flags, enabled, priority and position pass through a parcel;
 * items and attributes are set up only by the no-argument constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelUtil implements Parcelable {
    public final Object lock = new Object();
    public int kind;
    public boolean[] flags;
    public ArrayList<String> items;
    public HashMap<String, Object> attributes;
    public boolean enabled = false;
    public int priority = 0;
    public int position = 0;

    public LevelUtil() {
        kind = 0;
        items = new ArrayList<>();
        attributes = new HashMap<>();
    }

    /**
     * Field order must mirror writeToParcel exactly: int, boolean array, byte, int, int, or every
     * following value is read from the wrong offset.
     */
    protected LevelUtil(Parcel in) {
        kind = in.readInt();
        flags = in.createBooleanArray();
        // A stored byte of 1 becomes true and 0 becomes false; any nonzero value counts as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        position = in.readInt();
    }

    public static final Creator<LevelUtil> CREATOR = new LevelUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        // The field must be qualified with this because the int parameter flags hides it inside
        // this method.
        dest.writeBooleanArray(this.flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(position);
    }
}
