/*
 * Rebuilds UnitUtil objects, including items and attributes, through the parcel constructor, and
 * supplies UnitUtil arrays.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

final class UnitUtilCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // The array is created as UnitUtil so a cast to that array type succeeds.
        return new UnitUtil[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new UnitUtil(in);
    }
}
