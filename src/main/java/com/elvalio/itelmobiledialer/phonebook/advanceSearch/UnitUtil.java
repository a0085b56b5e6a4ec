/*
 * Holds a kind code, boolean flags, an enabled switch, priority and position, plus string items
 * and an attribute map. Unlike its sibling classes, all seven values survive a parcel round trip.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class UnitUtil implements Parcelable {
    public final Object lock = new Object();
    public int kind;
    public boolean[] flags;
    public ArrayList<String> items;
    public HashMap<String, Object> attributes;
    public boolean enabled = false;
    public int priority = 0;
    public int position = 0;

    public UnitUtil() {
        kind = 0;
        items = new ArrayList<>();
        attributes = new HashMap<>();
    }

    /**
     * Reads int, boolean array, byte, int, int, string list, then map, the same order
     * writeToParcel appends them; a mismatch misreads every later value.
     */
    protected UnitUtil(Parcel in) {
        kind = in.readInt();
        flags = in.createBooleanArray();
        // A byte of 1 means true and 0 means false; any nonzero byte reads as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        position = in.readInt();
        items = in.createStringArrayList();
        attributes = new HashMap<>();
        // readMap fills the new HashMap in place, and the class loader resolves any Parcelable
        // values stored in it.
        in.readMap(attributes, UnitUtil.class.getClassLoader());
    }

    public static final Creator<UnitUtil> CREATOR = new UnitUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        // this.flags selects the boolean array field, which the int parameter named flags hides.
        dest.writeBooleanArray(this.flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeInt(position);
        dest.writeStringList(items);
        // writeMap throws at runtime if a value in attributes is a type that Parcel cannot write.
        dest.writeMap(attributes);
    }
}
