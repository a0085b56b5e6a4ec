/*
 * Builds OfficeUtil objects from a parcel through the parcel constructor, and OfficeUtil arrays,
 * for the Parcelable mechanism.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

final class OfficeUtilCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // A typed OfficeUtil array lets callers cast the result to that array type.
        return new OfficeUtil[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new OfficeUtil(in);
    }
}
