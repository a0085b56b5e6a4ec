/*
 * Parcelable creator that rebuilds each SearchContactUtil through its Parcel constructor; newArray
 * returns an array of nulls of the requested size.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchContactUtilCreator implements Parcelable.Creator<SearchContactUtil> {
    @Override
    public final SearchContactUtil[] newArray(int size) {
        return new SearchContactUtil[size];
    }

    @Override
    public final SearchContactUtil createFromParcel(Parcel source) {
        return new SearchContactUtil(source);
    }
}
