/*
 * Wraps a single ContactEntry as a Parcelable. The no-argument constructor sets contact to null,
 * and the byte constructor used by the creator leaves it at its default null.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

public class AdvanceSearchResultUtil implements Parcelable {
    public ContactEntry contact;

    public AdvanceSearchResultUtil() {
        contact = null;
    }

    /**
     * The byte argument only separates this constructor from the public one; the creator calls it
     * with 0.
     */
    protected AdvanceSearchResultUtil(byte unused) {

    }

    public static final Creator<AdvanceSearchResultUtil> CREATOR = new AdvanceSearchResultUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
