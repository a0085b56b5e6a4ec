/*
 * Wraps a map from string keys to SearchGroup objects as a Parcelable. The public constructor
 * starts with an empty map, while the byte constructor used by the creator leaves groups null.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AdvanceSearchUtil implements Parcelable {
    public HashMap<String, SearchGroup> groups;

    public AdvanceSearchUtil() {
        groups = new HashMap<>();
    }

    /**
     * The byte argument only tells this constructor apart from the public one; groups is not
     * assigned here.
     */
    protected AdvanceSearchUtil(byte unused) {

    }

    public static final Creator<AdvanceSearchUtil> CREATOR = new AdvanceSearchUtilCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
