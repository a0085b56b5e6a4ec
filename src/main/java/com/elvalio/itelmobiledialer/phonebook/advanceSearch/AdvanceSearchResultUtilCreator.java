/*
 * Rebuilds AdvanceSearchResultUtil objects for Android's Parcelable mechanism; createFromParcel
 * reads nothing from the parcel before building an instance through the byte constructor.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

final class AdvanceSearchResultUtilCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // The array is typed as AdvanceSearchResultUtil so callers can cast it to that array type.
        return new AdvanceSearchResultUtil[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new AdvanceSearchResultUtil((byte) 0);
    }
}
