/*
 * Parcelable creator that rebuilds a ContactEntry through its Parcel constructor and allocates
 * ContactEntry arrays of the requested size.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactEntryCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new ContactEntry[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ContactEntry(parcel);
    }
}
