/*
 * Rebuilds AdvanceSearchUtil objects for the Parcelable mechanism without reading from the parcel,
 * using the byte constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

final class AdvanceSearchUtilCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Returns an AdvanceSearchUtil array so a cast to that array type succeeds.
        return new AdvanceSearchUtil[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new AdvanceSearchUtil((byte) 0);
    }
}
