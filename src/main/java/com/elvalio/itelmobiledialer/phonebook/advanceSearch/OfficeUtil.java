/*
 * Holds a kind code, boolean flags, an enabled switch, priority and position, plus string items
 * and an attribute map. Parceling moves only kind, flags, enabled, priority and position in a
 * fixed order; items and attributes are set up only by the no-argument constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class OfficeUtil implements Parcelable {
    public final Object lock = new Object();
    public int kind;
    public boolean[] flags;
    public ArrayList<String> items;
    public HashMap<String, Object> attributes;
    public boolean enabled = false;
    public int priority = 0;
    public int position = 0;

    public OfficeUtil() {
        kind = 0;
        items = new ArrayList<>();
        attributes = new HashMap<>();
    }

    /**
     * The read sequence int, boolean array, byte, int, int must match writeToParcel one for one,
     * or later fields receive the wrong bytes.
     */
    protected OfficeUtil(Parcel in) {
        kind = in.readInt();
        flags = in.createBooleanArray();
        // A byte of 1 restores true and 0 restores false; any nonzero byte is treated as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        position = in.readInt();
    }

    public static final Creator<OfficeUtil> CREATOR = new OfficeUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        // Writing this.flags picks the boolean array field rather than the int parameter that
        // shares its name.
        dest.writeBooleanArray(this.flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(position);
    }
}
