/*
 * Rebuilds Country objects from a Parcel and allocates Country arrays, acting as the raw-typed
 * Parcelable.Creator for Country.
 */
package com.elvalio.itelmobiledialer.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CountryCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new Country[size];
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        return new Country(source);
    }
}
